/*
 * abs(x) keeps the number kind of its argument. Numeric text is accepted and read as a number
 * first.
 */
package net.sf.ixririo.expression.fun;

import java.math.BigDecimal;
import java.math.BigInteger;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.FloatValue;
import net.sf.ixririo.expression.IntegerValue;
import net.sf.ixririo.expression.Value;

/**
 * abs(x): the absolute value, of the same number kind.
 */
public class Abs extends AbstractEvalFun {

	public Abs() {
		super("abs", 1, 1);
	}

	Value apply(ExpressionContext context, Value[] args) {
		// A null argument never gets here, because AbstractEvalFun returns null first; text that
		// is not a number throws fun.argument.type.
		Value n = FunHelper.toNumber(context, getName(), args[0]);
		// For example, abs("-2.5") reads the text as a FloatValue and returns 2.5.
		return n instanceof IntegerValue ? new IntegerValue(((BigInteger) n.getValue()).abs())
				: new FloatValue(((BigDecimal) n.getValue()).abs());
	}
}
