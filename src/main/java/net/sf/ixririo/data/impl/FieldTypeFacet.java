/*
 * Adapts a form Field's facets to TypeFacet: a lookup by name returns that facet's value or
 * description, or null when the field has no such facet. The locale is fixed at construction.
 * valueToStringV2 reads "fraction-digits" through this interface.
 */
package net.sf.ixririo.data.impl;

import java.util.Locale;

import net.sf.ixririo.form.Facet;
import net.sf.ixririo.form.Field;
import net.sf.ixririo.type.TypeFacet;

public class FieldTypeFacet implements TypeFacet {

	private Locale locale;
	private Field field;
	
	public FieldTypeFacet(Locale locale, Field field) {
		this.locale = locale;
		this.field = field;
	}
	
	@Override
	public Locale getLocale() {
		return locale;
	}

	@Override
	public String getValue(String name) {
		Facet f = field.getFacets().get(name);
		if (f == null) {
			return null;
		}
		
		return f.getValue();
	}

	@Override
	public String getDesc(String name) {
		Facet f = field.getFacets().get(name);
		if (f == null) {
			return null;
		}
		return f.getDesc();
	}
}
