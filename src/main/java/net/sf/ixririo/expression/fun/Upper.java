/*
 * Registers upper with exactly one argument and returns its text upper-cased in a new StrValue.
 */
package net.sf.ixririo.expression.fun;

import java.util.Locale;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;

/**
 * upper(s): s in upper case.
 */
public class Upper extends AbstractEvalFun {

	public Upper() {
		super("upper", 1, 1);
	}

	Value apply(ExpressionContext context, Value[] args) {
		// Locale.ROOT keeps the result the same whatever the default locale of the running JVM is.
		return new StrValue(args[0].toString().toUpperCase(Locale.ROOT));
	}
}
