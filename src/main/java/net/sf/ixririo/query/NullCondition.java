/*
 * Condition that a named field has no value; toString gives e.g. "note is null".
 */
package net.sf.ixririo.query;

public class NullCondition implements Condition {

	private static final long serialVersionUID = 1L;

	private String fieldName;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	@Override
	public String toString() {
		return fieldName + " is null";
	}
}
