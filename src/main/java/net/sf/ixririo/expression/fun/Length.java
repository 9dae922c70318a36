/*
 * Counts the UTF-16 chars of the argument's text form, so a character outside the basic plane
 * counts as two.
 */
package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Value;

/**
 * length(s): the number of chars.
 */
public class Length extends AbstractEvalFun {

	public Length() {
		super("length", 1, 1);
	}

	Value apply(ExpressionContext context, Value[] args) {
		return FunHelper.integer(args[0].toString().length());
	}
}
