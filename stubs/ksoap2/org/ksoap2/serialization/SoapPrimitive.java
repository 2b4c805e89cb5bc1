/*
 * Stand-in for kSOAP2's org.ksoap2.serialization.SoapPrimitive (no registry here serves kSOAP2):
 * a leaf element of a reply, whose text toString gives ("" when empty).
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
	private final String value;

	public SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
