/*
 * Exposes an object's content rendered as a JSON string.
 */
package net.sf.ixririo.format;

public interface JSONFormat {
	String getJSONString();
}
