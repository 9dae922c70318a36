package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Factor;
import net.sf.ixririo.expression.Value;

/**
 * or(a, b, ...): true if any argument is true, else null if any is null, else false; stops at the
 * first true. Also the || operator.
 */
public class Or extends AbstractFun {

	public Or() {
		super("or", 2, FunHelper.MANY);
	}

	public Value execute(ExpressionContext context, Factor[] factors) {
		checkSize(context, factors);
		return FunHelper.logic(context, factors, true);
	}
}
