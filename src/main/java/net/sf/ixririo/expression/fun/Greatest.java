package net.sf.ixririo.expression.fun;

import java.util.Arrays;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Value;

/**
 * greatest(a, ...): the largest argument; null if any is null.
 */
public class Greatest extends AbstractEvalFun {

	public Greatest() {
		super("greatest", 1, FunHelper.MANY);
	}

	Value apply(ExpressionContext context, Value[] args) {
		return FunHelper.pick(Arrays.asList(args), 1);
	}
}
