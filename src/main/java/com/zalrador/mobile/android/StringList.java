package com.zalrador.mobile.android;

import org.ksoap2.serialization.SoapObject;

/**
 * A list of strings sent as one SOAP parameter: each value goes as a <string> child element of
 * the parameter, e.g. <Stores><string>1</string><string>3</string></Stores>.
 */
public class StringList extends SoapObject {

	public StringList() {
		super("http://zalrador.com/Services", "StringList");
	}

	public void add(String value) {
		addProperty("string", value);
	}
}
