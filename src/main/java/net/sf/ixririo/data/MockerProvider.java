/*
 * Looks up the field value mocker for a type name.
 */
package net.sf.ixririo.data;

public interface MockerProvider {

	public FieldValueMocker getFieldValueMocker(String typeName);
}
