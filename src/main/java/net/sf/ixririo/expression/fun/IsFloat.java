package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Value;

/**
 * isfloat(x): whether x is a number or numeric text.
 */
public class IsFloat extends AbstractEvalFun {

	public IsFloat() {
		super("isfloat", 1, 1);
	}

	Value apply(ExpressionContext context, Value[] args) {
		return FunHelper.bool(FunHelper.number(args[0]) != null);
	}
}
