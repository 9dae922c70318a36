package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;

/**
 * nconcat(a, ...): the texts joined; null if any is null.
 */
public class NConcat extends AbstractEvalFun {

	public NConcat() {
		super("nconcat", 1, FunHelper.MANY);
	}

	Value apply(ExpressionContext context, Value[] args) {
		return new StrValue(FunHelper.join(args));
	}
}
