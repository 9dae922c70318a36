package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.IntegerValue;
import net.sf.ixririo.expression.Value;

/**
 * isinteger(x): whether x is an Integer or integer text.
 */
public class IsInteger extends AbstractEvalFun {

	public IsInteger() {
		super("isinteger", 1, 1);
	}

	Value apply(ExpressionContext context, Value[] args) {
		return FunHelper.bool(FunHelper.number(args[0]) instanceof IntegerValue);
	}
}
