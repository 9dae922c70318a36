package net.sf.ixririo.data.impl;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.data.DataMockContext;
import net.sf.ixririo.data.FieldValueMocker;
import net.sf.ixririo.data.MockerProvider;
import net.sf.ixririo.form.Field;
import net.sf.ixririo.form.Form;
import net.sf.ixririo.form.XMLForm;

/**
 * Mock context created by XMLFormPastport.mock: values come from the provider's mocker for the
 * field's base type, or null when there is none.
 */
public class DataMockContextImpl implements DataMockContext {

	private LocaleContext localeContext;
	private XMLForm xmlform;
	private MockerProvider mockerProvider;

	public DataMockContextImpl(LocaleContext localeContext, XMLForm xmlform, MockerProvider mockerProvider) {
		this.localeContext = localeContext;
		this.xmlform = xmlform;
		this.mockerProvider = mockerProvider;
	}

	@Override
	public XMLForm getXmlform() {
		return xmlform;
	}

	@Override
	public Object mockFieldValue(Form form, Field field) {
		FieldValueMocker mocker = mockerProvider.getFieldValueMocker(field.getType());
		if (mocker == null) {
			return null;
		}
		return mocker.mockValue(new FieldValueMockContextImpl(localeContext, field));
	}
}
