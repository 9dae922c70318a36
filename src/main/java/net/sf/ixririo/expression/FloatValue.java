/*
 * A decimal Value whose ordering against other kinds is left to AbstractValue.compareScalar. Its
 * truth is whether it is non-zero.
 */
package net.sf.ixririo.expression;

import java.math.BigDecimal;

import net.sf.ixririo.expression.impl.AbstractValue;

/**
 * A decimal number; the BigDecimal keeps its scale.
 */
public class FloatValue extends AbstractValue {

	private final BigDecimal value;

	public FloatValue(BigDecimal value) {
		this.value = value;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public boolean boolValue() {
		// A null value is false, and so is any zero whatever its scale, since 0.00 has signum 0.
		return value != null && value.signum() != 0;
	}

	@Override
	public int compareTo(Value o) {
		return compareScalar(this, o);
	}

	/**
	 * Plain notation, never "1E+3".
	 */
	@Override
	public String toString() {
		// A null value gives "", and 1E+3 prints as "1000".
		return value == null ? "" : value.toPlainString();
	}
}
