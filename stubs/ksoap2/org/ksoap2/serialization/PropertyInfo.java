/*
 * Stand-in for kSOAP2's org.ksoap2.serialization.PropertyInfo (no registry here serves kSOAP2):
 * the name and value of one property of a SoapObject.
 */
package org.ksoap2.serialization;

public class PropertyInfo {
	public String name;
	public Object value;
}
