package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.FloatValue;
import net.sf.ixririo.expression.Value;

/**
 * tofloat(x): x or its numeric text as a Float.
 */
public class ToFloat extends AbstractEvalFun {

	public ToFloat() {
		super("tofloat", 1, 1);
	}

	Value apply(ExpressionContext context, Value[] args) {
		return new FloatValue(FunHelper.toDecimal(context, getName(), args[0]));
	}
}
