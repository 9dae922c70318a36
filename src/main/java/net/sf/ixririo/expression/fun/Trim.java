package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;

/**
 * trim(s): s without leading and trailing white space.
 */
public class Trim extends AbstractEvalFun {

	public Trim() {
		super("trim", 1, 1);
	}

	Value apply(ExpressionContext context, Value[] args) {
		return new StrValue(args[0].toString().trim());
	}
}
