package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Value;

/**
 * lpad(s, n[, pad]): s padded on the left to n chars with pad (default a space), or cut to n.
 */
public class Lpad extends AbstractEvalFun {

	public Lpad() {
		super("lpad", 2, 3);
	}

	Value apply(ExpressionContext context, Value[] args) {
		return FunHelper.pad(context, getName(), args, true);
	}
}
