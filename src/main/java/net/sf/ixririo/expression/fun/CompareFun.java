package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Value;

/**
 * Comparison of two values by compareTo: numbers across kinds and against numeric text, null
 * before anything else.
 */
abstract class CompareFun extends AbstractEvalFun {

	CompareFun(String name, boolean nullArguments) {
		super(name, 2, 2, nullArguments);
	}

	Value apply(ExpressionContext context, Value[] args) {
		return FunHelper.bool(test(args[0].compareTo(args[1])));
	}

	abstract boolean test(int comparison);
}
