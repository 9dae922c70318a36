/*
 * Returns a prefix of the first argument's text form.
 */
package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;

/**
 * left(s, n): the first n chars.
 */
public class Left extends AbstractEvalFun {

	public Left() {
		super("left", 2, 2);
	}

	Value apply(ExpressionContext context, Value[] args) {
		String s = args[0].toString();
		// The count is clamped to 0..length, so left("abc", 5) gives "abc" and a negative count
		// gives an empty text.
		return new StrValue(s.substring(0, Math.min(Math.max(FunHelper.toInt(context, getName(), args[1]), 0), s.length())));
	}
}
