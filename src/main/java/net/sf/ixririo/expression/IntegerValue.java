/*
 * An arbitrary-size integer Value; ordering is left to compareScalar.
 */
package net.sf.ixririo.expression;

import java.math.BigInteger;

import net.sf.ixririo.expression.impl.AbstractValue;

/**
 * An integer; also the form of booleans (see BoolValue).
 */
public class IntegerValue extends AbstractValue {

	private final BigInteger value;

	public IntegerValue(BigInteger value) {
		this.value = value;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public boolean boolValue() {
		// Null and zero are false; any other value, negative ones included, is true.
		return value != null && value.signum() != 0;
	}

	@Override
	public int compareTo(Value o) {
		return compareScalar(this, o);
	}
}
