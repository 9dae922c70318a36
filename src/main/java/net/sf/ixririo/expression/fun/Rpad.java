package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Value;

/**
 * rpad(s, n[, pad]): s padded on the right to n chars with pad (default a space), or cut to n.
 */
public class Rpad extends AbstractEvalFun {

	public Rpad() {
		super("rpad", 2, 3);
	}

	Value apply(ExpressionContext context, Value[] args) {
		return FunHelper.pad(context, getName(), args, false);
	}
}
