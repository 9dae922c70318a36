/*
 * Holds the locale context and form field for a mock-value context; both are set only at
 * construction and are returned unchanged.
 */
package net.sf.ixririo.data.impl;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.data.FieldValueMockContext;
import net.sf.ixririo.form.Field;

public class FieldValueMockContextImpl implements FieldValueMockContext {
	
	private LocaleContext localeContext;
	private Field field;
	
	
	public FieldValueMockContextImpl(LocaleContext localeContext, Field field) {
		this.localeContext = localeContext;
		this.field = field;
	}
	
	@Override
	public LocaleContext getLocaleContext() {
		return localeContext;
	}

	@Override
	public Field getField() {
		return field;
	}

}
