/*
 * Stand-in for kSOAP2's org.ksoap2.serialization.SoapSerializationEnvelope (no registry here
 * serves kSOAP2): writes the request SoapObject as <Method> with one child element per
 * property, holding its text (a null as an empty element, a SoapObject value as its own child
 * elements); getResponse hands back the reply's <Method>Result.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** .NET style: the parameters are qualified with the method's namespace. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	@Override
	protected void writeBody(XmlSerializer xs) throws IOException {
		SoapObject request = (SoapObject) bodyOut;
		xs.setPrefix("", request.getNamespace());
		xs.startTag(request.getNamespace(), request.getName());
		writeProperties(xs, request, dotNet ? request.getNamespace() : "");
		xs.endTag(request.getNamespace(), request.getName());
	}

	private void writeProperties(XmlSerializer xs, SoapObject o, String ns) throws IOException {
		PropertyInfo info = new PropertyInfo();
		for (int i = 0; i < o.getPropertyCount(); i++) {
			o.getPropertyInfo(i, info);
			xs.startTag(ns, info.name);
			if (info.value instanceof SoapObject)
				writeProperties(xs, (SoapObject) info.value, ns);
			else if (info.value != null)
				xs.text(info.value.toString());
			xs.endTag(ns, info.name);
		}
	}

	/** The first child of the <Method>Response element, or null when there is none. */
	public Object getResponse() throws IOException {
		if (bodyIn instanceof SoapObject && ((SoapObject) bodyIn).getPropertyCount() > 0)
			return ((SoapObject) bodyIn).getProperty(0);
		return null;
	}
}
