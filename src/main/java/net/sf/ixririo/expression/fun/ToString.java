/*
 * Registers tostring with exactly one argument and returns that argument's own toString text
 * wrapped in a new StrValue.
 */
package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;

/**
 * tostring(x): the text of x.
 */
public class ToString extends AbstractEvalFun {

	public ToString() {
		super("tostring", 1, 1);
	}

	Value apply(ExpressionContext context, Value[] args) {
		return new StrValue(args[0].toString());
	}
}
