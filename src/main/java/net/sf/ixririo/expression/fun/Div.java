package net.sf.ixririo.expression.fun;

import java.math.BigInteger;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.FloatValue;
import net.sf.ixririo.expression.IntegerValue;
import net.sf.ixririo.expression.Value;

/**
 * div(a, b): a / b; also the / operator. An exact division of Integers gives an Integer, any other a
 * Float in DECIMAL64. b = 0 is an error.
 */
public class Div extends AbstractEvalFun {

	public Div() {
		super("div", 2, 2);
	}

	Value apply(ExpressionContext context, Value[] args) {
		Value a = FunHelper.toNumber(context, getName(), args[0]);
		Value b = FunHelper.toDivisor(context, getName(), args[1]);
		if (a instanceof IntegerValue && b instanceof IntegerValue) {
			BigInteger[] qr = ((BigInteger) a.getValue()).divideAndRemainder((BigInteger) b.getValue());
			if (qr[1].signum() == 0) {
				return new IntegerValue(qr[0]);
			}
		}
		return new FloatValue(FunHelper.divide(FunHelper.toDecimal(a), FunHelper.toDecimal(b)));
	}
}
