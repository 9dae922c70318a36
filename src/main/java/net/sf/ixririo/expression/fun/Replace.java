package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;

/**
 * replace(s, find[, repl]): every find in s replaced by repl (default empty).
 */
public class Replace extends AbstractEvalFun {

	public Replace() {
		super("replace", 2, 3);
	}

	Value apply(ExpressionContext context, Value[] args) {
		String s = args[0].toString();
		String find = args[1].toString();
		return new StrValue(find.length() == 0 ? s : s.replace(find, args.length > 2 ? args[2].toString() : ""));
	}
}
