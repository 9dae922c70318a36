/*
 * Lower-cases the argument's text form.
 */
package net.sf.ixririo.expression.fun;

import java.util.Locale;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;

/**
 * lower(s): s in lower case.
 */
public class Lower extends AbstractEvalFun {

	public Lower() {
		super("lower", 1, 1);
	}

	Value apply(ExpressionContext context, Value[] args) {
		// Locale.ROOT gives the same result on every default locale, so "I" becomes "i" rather
		// than a Turkish dotless i.
		return new StrValue(args[0].toString().toLowerCase(Locale.ROOT));
	}
}
