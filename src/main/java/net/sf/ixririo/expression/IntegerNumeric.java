/*
 * Builds a BigInteger from the literal text; text that is not an integer throws
 * NumberFormatException.
 */
package net.sf.ixririo.expression;

import java.math.BigInteger;

public class IntegerNumeric extends Numeric {

	@Override
	public Value eval(ExpressionContext ctx) {
		return new IntegerValue(new BigInteger(getNumber()));
	}
}
