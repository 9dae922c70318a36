package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Value;

/**
 * notcontains(x, item): the negation of contains; true with a null.
 */
public class NotContains extends AbstractEvalFun {

	public NotContains() {
		super("notcontains", 2, 2, true);
	}

	Value apply(ExpressionContext context, Value[] args) {
		return FunHelper.bool(!FunHelper.contains(context, getName(), args[0], args[1]));
	}
}
