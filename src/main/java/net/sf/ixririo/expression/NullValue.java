package net.sf.ixririo.expression;

import net.sf.ixririo.expression.impl.AbstractValue;

/**
 * The null value. It sorts before every other value and its text is "".
 */
public class NullValue extends AbstractValue {

	public static final NullValue NULL_VALUE = new NullValue();

	public NullValue() {
	}

	@Override
	public Object getValue() {
		return null;
	}

	@Override
	public boolean boolValue() {
		return false;
	}

	@Override
	public int compareTo(Value o) {
		return o instanceof NullValue ? 0 : -1;
	}
}
