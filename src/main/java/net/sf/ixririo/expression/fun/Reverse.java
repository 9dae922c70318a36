/*
 * Reverses the argument's text form char by char.
 */
package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;

/**
 * reverse(s): s backwards.
 */
public class Reverse extends AbstractEvalFun {

	public Reverse() {
		super("reverse", 1, 1);
	}

	Value apply(ExpressionContext context, Value[] args) {
		// StringBuilder.reverse keeps surrogate pairs in order, so characters outside the basic
		// plane survive reversal.
		return new StrValue(new StringBuilder(args[0].toString()).reverse().toString());
	}
}
