/*
 * A minimal TypeContext with a fixed locale, English by default, and a FORM source type. It cannot
 * evaluate expressions, so every call to evalExpression throws UnsupportedOperationException.
 */
package net.sf.ixririo.type.impl;

import java.util.Locale;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.data.SourceType;
import net.sf.ixririo.type.TypeContext;

public class NullTypeContextImpl implements TypeContext {
	private LocaleContext localeContext;
	public NullTypeContextImpl(){
		this(Locale.ENGLISH);
	}
	
	public NullTypeContextImpl(final Locale locale){
		// The anonymous LocaleContext captures the constructor's locale, so getLocale always
		// returns that argument.
		localeContext = new LocaleContext(){
			@Override
			public Locale getLocale(){
				return locale;
			}
		};
	}
	
	@Override
	public LocaleContext getLocaleContext(){
		return localeContext;
	}
	
	@Override
	public SourceType getSourceType(){
		return SourceType.FORM;
	}

	@Override
	public String evalExpression(String exp) {
		throw new UnsupportedOperationException();
	}
}
