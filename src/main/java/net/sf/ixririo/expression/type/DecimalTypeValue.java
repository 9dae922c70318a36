/*
 * Handles BigDecimal by passing the value itself into a new FloatValue, with no parsing or
 * rounding.
 */
package net.sf.ixririo.expression.type;

import java.math.BigDecimal;

import net.sf.ixririo.expression.FloatValue;
import net.sf.ixririo.expression.Value;

public class DecimalTypeValue implements TypeValue{

	@Override
	public Class getType() {
		return BigDecimal.class;
	}

	@Override
	public Value getValue(Object value) {
		BigDecimal b = (BigDecimal)value;
		return new FloatValue(b);
	}
	
	
}
