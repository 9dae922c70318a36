/*
 * Exposes an object's content rendered as an XML string.
 */
package net.sf.ixririo.format;

public interface XMLFormat {
	String getXML();
}
