/*
 * Decides which query fields are accepted and converts their raw JSON values.
 */
package net.sf.ixririo.data.impl;

public interface JsonQueryValueConverter {
	public boolean isValidField(String fieldName);
	public Object convert(String fieldName,Object value);
}
