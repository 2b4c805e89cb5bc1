/*
 * Stand-in for kSOAP2's org.ksoap2.transport.HttpTransportSE (no registry here serves kSOAP2):
 * POSTs the envelope to the URL with the SOAPAction header and the given timeout and parses the
 * reply into the envelope. An HTTP error throws an IOException with its status text, or with the
 * fault's text when the reply holds a SOAP Fault.
 */
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {

	private final String url;
	private final int timeout;
	/** Accepted for the callers; this stand-in keeps no request or response dumps. */
	public boolean debug;

	public HttpTransportSE(String url) {
		this(url, 20000);
	}

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		XmlSerializer xs = Xml.newSerializer();
		xs.setOutput(request, "UTF-8");
		envelope.write(xs);
		xs.flush();

		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setConnectTimeout(timeout);
			c.setReadTimeout(timeout);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			OutputStream out = c.getOutputStream();
			out.write(request.toByteArray());
			out.close();

			int code = c.getResponseCode();
			InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
			XmlPullParser p = Xml.newPullParser();
			p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			try {
				p.setInput(in, null);
				envelope.parse(p);
			} catch (XmlPullParserException | RuntimeException notSoap) {
				if (code < 400)
					throw notSoap;
			}
			if (code >= 400)
				throw new IOException("HTTP " + code + " " + c.getResponseMessage());
		} finally {
			c.disconnect();
		}
	}
}
