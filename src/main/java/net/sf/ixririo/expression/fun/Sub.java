package net.sf.ixririo.expression.fun;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Value;

/**
 * sub(a, b): a - b; also the - operator and unary minus.
 */
public class Sub extends AbstractEvalFun {

	public Sub() {
		super("sub", 2, 2);
	}

	Value apply(ExpressionContext context, Value[] args) {
		return FunHelper.calc(context, getName(), Arrays.asList(args), BigInteger::subtract, BigDecimal::subtract);
	}
}
