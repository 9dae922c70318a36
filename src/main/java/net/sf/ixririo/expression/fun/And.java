package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Factor;
import net.sf.ixririo.expression.Value;

/**
 * and(a, b, ...): false if any argument is false, else null if any is null, else true; stops at
 * the first false. Also the &amp;&amp; operator.
 */
public class And extends AbstractFun {

	public And() {
		super("and", 2, FunHelper.MANY);
	}

	public Value execute(ExpressionContext context, Factor[] factors) {
		checkSize(context, factors);
		return FunHelper.logic(context, factors, false);
	}
}
