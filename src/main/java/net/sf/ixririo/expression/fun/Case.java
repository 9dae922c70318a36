package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Factor;
import net.sf.ixririo.expression.Value;

/**
 * case(c1, v1, c2, v2, ...[, else]): the value after the first true condition, else the last odd
 * argument, else null.
 */
public class Case extends AbstractFun {

	public Case() {
		super("case", 2, FunHelper.MANY);
	}

	public Value execute(ExpressionContext context, Factor[] factors) {
		checkSize(context, factors);
		return FunHelper.select(context, factors, 0, FunHelper::isTrue);
	}
}
