/*
 * Converts a Short to an IntegerValue through its decimal string and a BigInteger, so -7 becomes
 * IntegerValue(-7).
 */
package net.sf.ixririo.expression.type;

import java.math.BigInteger;

import net.sf.ixririo.expression.IntegerValue;
import net.sf.ixririo.expression.Value;

public class ShortTypeValue implements TypeValue{
	@Override
	public Class getType() {
		return Short.class;
	}
	@Override
	public Value getValue(Object value) {
		Short s = (Short)value;
		return new IntegerValue(new BigInteger(s.toString()));
	}
}
