package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Value;

/**
 * contains(x, item): whether the list x has an element equal to item, or the text x holds
 * item; false with a null.
 */
public class Contains extends AbstractEvalFun {

	public Contains() {
		super("contains", 2, 2, true);
	}

	Value apply(ExpressionContext context, Value[] args) {
		return FunHelper.bool(FunHelper.contains(context, getName(), args[0], args[1]));
	}
}
