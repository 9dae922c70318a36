package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Value;

/**
 * ltrim(s[, chars]): s without the leading chars (default white space).
 */
public class Ltrim extends AbstractEvalFun {

	public Ltrim() {
		super("ltrim", 1, 2);
	}

	Value apply(ExpressionContext context, Value[] args) {
		return FunHelper.strip(args, true);
	}
}
