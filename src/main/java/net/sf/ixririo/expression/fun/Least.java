package net.sf.ixririo.expression.fun;

import java.util.Arrays;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Value;

/**
 * least(a, ...): the smallest argument; null if any is null.
 */
public class Least extends AbstractEvalFun {

	public Least() {
		super("least", 1, FunHelper.MANY);
	}

	Value apply(ExpressionContext context, Value[] args) {
		return FunHelper.pick(Arrays.asList(args), -1);
	}
}
