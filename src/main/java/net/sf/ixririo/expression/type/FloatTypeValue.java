/*
 * Converts a Float to a FloatValue through its string form, so 0.1f becomes BigDecimal 0.1 rather
 * than the float's exact binary value.
 */
package net.sf.ixririo.expression.type;

import java.math.BigDecimal;

import net.sf.ixririo.expression.FloatValue;
import net.sf.ixririo.expression.Value;

public class FloatTypeValue implements TypeValue{
	@Override
	public Class getType() {
		return Float.class;
	}
	@Override
	public Value getValue(Object value) {
		Float f = (Float)value;
		return new FloatValue(new BigDecimal(f.toString()));
	}
}
