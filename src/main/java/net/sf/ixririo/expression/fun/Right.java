/*
 * Returns a suffix of the first argument's text form.
 */
package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;

/**
 * right(s, n): the last n chars.
 */
public class Right extends AbstractEvalFun {

	public Right() {
		super("right", 2, 2);
	}

	Value apply(ExpressionContext context, Value[] args) {
		String s = args[0].toString();
		// The count is clamped to 0..length before subtracting, so right("abc", 5) gives "abc" and
		// right("abc", -1) gives an empty text.
		return new StrValue(s.substring(s.length() - Math.min(Math.max(FunHelper.toInt(context, getName(), args[1]), 0), s.length())));
	}
}
