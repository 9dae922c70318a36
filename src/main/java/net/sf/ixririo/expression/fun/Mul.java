/*
 * Multiplies two or more arguments by handing FunHelper.calc both BigInteger and BigDecimal
 * multiplication, so either kind of number can be combined.
 */
package net.sf.ixririo.expression.fun;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Value;

/**
 * mul(a, b, ...): the product; also the * operator.
 */
public class Mul extends AbstractEvalFun {

	public Mul() {
		super("mul", 2, FunHelper.MANY);
	}

	Value apply(ExpressionContext context, Value[] args) {
		return FunHelper.calc(context, getName(), Arrays.asList(args), BigInteger::multiply, BigDecimal::multiply);
	}
}
