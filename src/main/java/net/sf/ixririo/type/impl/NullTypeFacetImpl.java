/*
 * A TypeFacet that carries only a locale, English by default. Every facet value and description
 * lookup returns null, as if no facets were set.
 */
package net.sf.ixririo.type.impl;

import java.util.Locale;

import net.sf.ixririo.type.TypeFacet;

public class NullTypeFacetImpl implements TypeFacet {
	private Locale locale;
	
	public NullTypeFacetImpl(){
		this(Locale.ENGLISH);
	}
	
	public NullTypeFacetImpl(Locale locale){
		this.locale = locale;
	}
	
	@Override
	public Locale getLocale() {
		return locale;
	}

	@Override
	public String getValue(String name) {
		return null;
	}

	@Override
	public String getDesc(String name) {
		return null;
	}
}
