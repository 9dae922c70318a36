package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;

/**
 * initcap(s): the first letter of each word in upper case, the rest in lower case.
 */
public class Initcap extends AbstractEvalFun {

	public Initcap() {
		super("initcap", 1, 1);
	}

	Value apply(ExpressionContext context, Value[] args) {
		StringBuilder sb = new StringBuilder();
		boolean start = true;
		for (char c : args[0].toString().toCharArray()) {
			sb.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
			start = !Character.isLetterOrDigit(c);
		}
		return new StrValue(sb.toString());
	}
}
