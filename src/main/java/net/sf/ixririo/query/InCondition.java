package net.sf.ixririo.query;

import java.util.List;

/**
 * Matches a field against a list of values; the list may hold nulls.
 */
public class InCondition implements Condition {

	private static final long serialVersionUID = 1L;

	private String fieldName;

	private List values;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public List getValues() {
		return values;
	}

	public void setValues(List values) {
		this.values = values;
	}

	@Override
	public String toString() {
		return fieldName + " in " + values;
	}
}
