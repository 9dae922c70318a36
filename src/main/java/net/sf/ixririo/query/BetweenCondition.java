/*
 * Condition that a named field lies between two bounds of any type. Nothing here checks that the
 * bounds are set, comparable or in order, so a min above the max is stored as given.
 */
package net.sf.ixririo.query;

public class BetweenCondition implements Condition {

	private static final long serialVersionUID = 1L;

	private String fieldName;

	private Object minValue;

	private Object maxValue;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public Object getMinValue() {
		return minValue;
	}

	public void setMinValue(Object minValue) {
		this.minValue = minValue;
	}

	public Object getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(Object maxValue) {
		this.maxValue = maxValue;
	}

	@Override
	public String toString() {
		// Nulls print as text: field price with bounds 1 and null gives "price between 1 and
		// null".
		return fieldName + " between " + minValue + " and " + maxValue;
	}
}
