package net.sf.ixririo.expression.fun;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Value;

/**
 * mod(a, b): the remainder, with the sign of a; also the % operator. b = 0 is an error.
 */
public class Mod extends AbstractEvalFun {

	public Mod() {
		super("mod", 2, 2);
	}

	Value apply(ExpressionContext context, Value[] args) {
		Value b = FunHelper.toDivisor(context, getName(), args[1]);
		return FunHelper.calc(context, getName(), Arrays.asList(args[0], b), BigInteger::remainder, BigDecimal::remainder);
	}
}
