/*
 * Stand-in for kSOAP2's org.ksoap2.SoapEnvelope (no registry here serves kSOAP2), written from the
 * app's calls: a SOAP 1.1 envelope that writes its Body with the platform's XmlSerializer and
 * reads the reply's Body with its XmlPullParser. A Fault in the reply throws an IOException with
 * the fault's text.
 */
package org.ksoap2;

import java.io.IOException;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope {

	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The request object, written into the Body. */
	public Object bodyOut;
	/** The reply's first Body element, as a SoapObject or SoapPrimitive. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
	}

	protected abstract void writeBody(XmlSerializer xs) throws IOException;

	public void write(XmlSerializer xs) throws IOException {
		xs.startDocument("UTF-8", null);
		xs.setPrefix("soap", ENV);
		xs.startTag(ENV, "Envelope");
		xs.startTag(ENV, "Body");
		writeBody(xs);
		xs.endTag(ENV, "Body");
		xs.endTag(ENV, "Envelope");
		xs.endDocument();
	}

	public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
		p.nextTag();
		p.require(XmlPullParser.START_TAG, ENV, "Envelope");
		while (!(p.nextTag() == XmlPullParser.START_TAG && p.getName().equals("Body")))
			skip(p);
		p.nextTag();
		bodyIn = p.getEventType() == XmlPullParser.START_TAG ? read(p) : null;
		if (bodyIn instanceof SoapObject && ((SoapObject) bodyIn).getName().equals("Fault")) {
			SoapObject fault = (SoapObject) bodyIn;
			String text = fault.getName();
			for (int i = 0; i < fault.getPropertyCount(); i++) {
				PropertyInfo info = new PropertyInfo();
				fault.getPropertyInfo(i, info);
				if (info.name.equals("faultstring"))
					text = info.value.toString();
			}
			throw new IOException(text);
		}
	}

	private static void skip(XmlPullParser p) throws IOException, XmlPullParserException {
		if (p.getEventType() == XmlPullParser.START_TAG)
			read(p);
	}

	/** An element with child elements becomes a SoapObject, a leaf a SoapPrimitive of its text. */
	private static Object read(XmlPullParser p) throws IOException, XmlPullParserException {
		String ns = p.getNamespace();
		String name = p.getName();
		SoapObject o = null;
		StringBuilder text = new StringBuilder();
		int event;
		while ((event = p.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				if (o == null)
					o = new SoapObject(ns, name);
				String child = p.getName();
				o.addProperty(child, read(p));
			} else if (event == XmlPullParser.TEXT) {
				text.append(p.getText());
			}
		}
		return o != null ? o : new SoapPrimitive(text.toString());
	}
}
