/*
 * Supplies a locale plus facet values and descriptions, looked up by facet name, for type checks.
 */
package net.sf.ixririo.type;

import java.util.Locale;

public interface TypeFacet {
	public Locale getLocale();
	public String getValue(String name);
	public String getDesc(String name);
}
