package net.sf.ixririo.data;

import net.sf.ixririo.form.Field;
import net.sf.ixririo.form.Form;
import net.sf.ixririo.form.XMLForm;

public interface DataMockContext {

	public XMLForm getXmlform();

	/**
	 * One sample value of the field.
	 */
	public Object mockFieldValue(Form form, Field field);
}
