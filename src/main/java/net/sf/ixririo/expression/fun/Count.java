package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Value;

/**
 * count(x, ...): the number of non-null items of the flattened arguments; count(rows) counts
 * rows.
 */
public class Count extends AbstractEvalFun {

	public Count() {
		super("count", 1, FunHelper.MANY, true);
	}

	Value apply(ExpressionContext context, Value[] args) {
		return FunHelper.integer(FunHelper.items(args).size());
	}
}
