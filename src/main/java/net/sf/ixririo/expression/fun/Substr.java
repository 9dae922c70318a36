package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;

/**
 * substr(s, start[, len]): the part from the 1-based start (at least 1), clipped to s.
 */
public class Substr extends AbstractEvalFun {

	public Substr() {
		super("substr", 2, 3);
	}

	Value apply(ExpressionContext context, Value[] args) {
		String s = args[0].toString();
		int begin = Math.min(Math.max(FunHelper.toInt(context, getName(), args[1]), 1) - 1, s.length());
		int len = args.length > 2 ? Math.max(FunHelper.toInt(context, getName(), args[2]), 0) : s.length();
		return new StrValue(s.substring(begin, (int) Math.min(s.length(), (long) begin + len)));
	}
}
