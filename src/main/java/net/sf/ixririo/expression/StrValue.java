package net.sf.ixririo.expression;

import net.sf.ixririo.expression.impl.AbstractValue;

/**
 * A string. Dates and times are held as ISO text, so comparing the strings orders them.
 */
public class StrValue extends AbstractValue {

	private final String value;

	public StrValue(String value) {
		this.value = value;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public boolean boolValue() {
		return value != null && value.length() > 0;
	}

	@Override
	public int compareTo(Value o) {
		return compareScalar(this, o);
	}
}
