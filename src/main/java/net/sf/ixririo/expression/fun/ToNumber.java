package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Value;

/**
 * tonumber(x): x, or its numeric text as an Integer or a Float.
 */
public class ToNumber extends AbstractEvalFun {

	public ToNumber() {
		super("tonumber", 1, 1);
	}

	Value apply(ExpressionContext context, Value[] args) {
		return FunHelper.toNumber(context, getName(), args[0]);
	}
}
