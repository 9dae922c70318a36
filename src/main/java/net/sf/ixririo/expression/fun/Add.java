/*
 * add(a, b, ...) folds its arguments left to right through FunHelper.calc.
 */
package net.sf.ixririo.expression.fun;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Value;

/**
 * add(a, b, ...): the sum; also the + operator.
 */
public class Add extends AbstractEvalFun {

	public Add() {
		super("add", 2, FunHelper.MANY);
	}

	Value apply(ExpressionContext context, Value[] args) {
		// For example, add(1, 2.5, "3") gives 1 + 2.5 = Float 3.5, and "3" is read as a number,
		// giving Float 6.5.
		return FunHelper.calc(context, getName(), Arrays.asList(args), BigInteger::add, BigDecimal::add);
	}
}
