/*
 * concat joins the text of all its arguments.
 */
package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;

/**
 * concat(a, ...): the texts joined; null counts as empty.
 */
public class Concat extends AbstractEvalFun {

	public Concat() {
		// Nulls reach apply because nullArguments is true, and join skips them: concat("a", null,
		// 1) gives "a1".
		super("concat", 1, FunHelper.MANY, true);
	}

	Value apply(ExpressionContext context, Value[] args) {
		return new StrValue(FunHelper.join(args));
	}
}
