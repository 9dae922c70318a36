package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Value;

/**
 * isnull(x): whether x is null, an empty text or an empty list.
 */
public class IsNull extends AbstractEvalFun {

	public IsNull() {
		super("isnull", 1, 1, true);
	}

	Value apply(ExpressionContext context, Value[] args) {
		return FunHelper.bool(FunHelper.isEmpty(args[0]));
	}
}
