/*
 * Condition comparing a named field with a value of any type by an operator text, which is stored
 * and printed without a check.
 */
package net.sf.ixririo.query;

/**
 * Compares a field with a value; the operator ("=", ">=", ...) is any text.
 */
public class SimpleCondition implements Condition {

	private static final long serialVersionUID = 1L;

	private String fieldName;

	private String operator;

	private Object value;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// Joins the three parts with spaces: field qty, operator ">=" and value 2 give "qty >= 2".
		return fieldName + " " + operator + " " + value;
	}
}
