/*
 * Builds a BigDecimal from the literal text, so "1.50" keeps its scale of 2.
 */
package net.sf.ixririo.expression;

import java.math.BigDecimal;

public class FloatNumeric extends Numeric {

	@Override
	public Value eval(ExpressionContext ctx) {
		return new FloatValue(new BigDecimal(getNumber()));
	}
}
