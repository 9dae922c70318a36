/*
 * Converts a Long to an IntegerValue by parsing its decimal string into a BigInteger, which keeps
 * the full 64-bit range.
 */
package net.sf.ixririo.expression.type;

import java.math.BigInteger;

import net.sf.ixririo.expression.IntegerValue;
import net.sf.ixririo.expression.Value;

public class LongTypeValue implements TypeValue{
	@Override
	public Class getType() {
		return Long.class;
	}
	@Override
	public Value getValue(Object value) {
		Long l = (Long)value;
		return new IntegerValue(new BigInteger(l.toString()));
	}
}
