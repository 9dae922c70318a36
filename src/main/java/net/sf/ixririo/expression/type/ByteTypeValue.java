/*
 * Converts a Byte to an IntegerValue by parsing its decimal string into a BigInteger, so -5
 * becomes IntegerValue(-5).
 */
package net.sf.ixririo.expression.type;

import java.math.BigInteger;

import net.sf.ixririo.expression.IntegerValue;
import net.sf.ixririo.expression.Value;

public class ByteTypeValue implements TypeValue{
	@Override
	public Class getType() {
		return Byte.class;
	}
	@Override
	public Value getValue(Object value) {
		Byte b = (Byte)value;
		return new IntegerValue(new BigInteger(b.toString()));
	}
}
