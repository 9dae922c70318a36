/*
 * Supplies a field value mocker with the locale context and the field to mock.
 */
package net.sf.ixririo.data;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.form.Field;

public interface FieldValueMockContext {

	public LocaleContext getLocaleContext();

	public Field getField();
}
