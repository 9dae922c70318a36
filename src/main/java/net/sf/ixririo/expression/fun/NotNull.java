package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Value;

/**
 * notnull(x): whether x is neither null, an empty text nor an empty list.
 */
public class NotNull extends AbstractEvalFun {

	public NotNull() {
		super("notnull", 1, 1, true);
	}

	Value apply(ExpressionContext context, Value[] args) {
		return FunHelper.bool(!FunHelper.isEmpty(args[0]));
	}
}
