package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Factor;
import net.sf.ixririo.expression.Value;

/**
 * switch(x, m1, v1, ...[, default]): the value after the first match equal to x (null matches
 * null), else the default, else null.
 */
public class Switch extends AbstractFun {

	public Switch() {
		super("switch", 3, FunHelper.MANY);
	}

	public Value execute(ExpressionContext context, Factor[] factors) {
		checkSize(context, factors);
		Value x = factors[0].eval(context);
		return FunHelper.select(context, factors, 1, m -> x.compareTo(m) == 0);
	}
}
