/*
 * Handles Integer values by parsing each one's decimal string into a BigInteger and wrapping that
 * in an IntegerValue, so 42 becomes 42.
 */
package net.sf.ixririo.expression.type;

import java.math.BigInteger;

import net.sf.ixririo.expression.IntegerValue;
import net.sf.ixririo.expression.Value;

public class IntTypeValue implements TypeValue{
	@Override
	public Class getType() {
		return Integer.class;
	}
	@Override
	public Value getValue(Object value) {
		Integer i = (Integer)value;
		return new IntegerValue(new BigInteger(i.toString()));
	}
}
