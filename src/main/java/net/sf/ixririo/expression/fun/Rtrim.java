package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Value;

/**
 * rtrim(s[, chars]): s without the trailing chars (default white space).
 */
public class Rtrim extends AbstractEvalFun {

	public Rtrim() {
		super("rtrim", 1, 2);
	}

	Value apply(ExpressionContext context, Value[] args) {
		return FunHelper.strip(args, false);
	}
}
