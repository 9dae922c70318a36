/*
 * Converts a Double to a FloatValue through its decimal string, so 0.1 becomes BigDecimal 0.1
 * rather than its binary expansion.
 */
package net.sf.ixririo.expression.type;

import java.math.BigDecimal;

import net.sf.ixririo.expression.FloatValue;
import net.sf.ixririo.expression.Value;

public class DoubleTypeValue implements TypeValue{
	@Override
	public Class getType() {
		return Double.class;
	}

	@Override
	public Value getValue(Object value) {
		Double d = (Double)value;
		return new FloatValue(new BigDecimal(d.toString()));
	}
}
