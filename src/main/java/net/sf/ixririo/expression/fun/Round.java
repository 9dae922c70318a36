package net.sf.ixririo.expression.fun;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.FloatValue;
import net.sf.ixririo.expression.IntegerValue;
import net.sf.ixririo.expression.Value;

/**
 * round(x[, digits]): rounded half up; no digits (or fewer) gives an Integer, else a Float of that
 * scale.
 */
public class Round extends AbstractEvalFun {

	public Round() {
		super("round", 1, 2);
	}

	Value apply(ExpressionContext context, Value[] args) {
		int digits = args.length > 1 ? FunHelper.toInt(context, getName(), args[1]) : 0;
		BigDecimal r = FunHelper.toDecimal(context, getName(), args[0]).setScale(digits, RoundingMode.HALF_UP);
		return digits > 0 ? new FloatValue(r) : new IntegerValue(r.toBigInteger());
	}
}
