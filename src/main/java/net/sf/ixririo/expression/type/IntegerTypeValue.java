/*
 * Handles BigInteger values, wrapping each one directly in a new IntegerValue with no conversion;
 * Integer is handled by IntTypeValue.
 */
package net.sf.ixririo.expression.type;

import java.math.BigInteger;

import net.sf.ixririo.expression.IntegerValue;
import net.sf.ixririo.expression.Value;

public class IntegerTypeValue implements TypeValue{

	@Override
	public Class getType() {
		return BigInteger.class;
	}

	@Override
	public Value getValue(Object value) {
		BigInteger i = (BigInteger)value;
		return new IntegerValue(i);
	}
}
