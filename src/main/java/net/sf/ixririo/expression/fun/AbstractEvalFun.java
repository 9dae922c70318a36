/*
 * Runs a function in fixed steps: the argument count is checked, every argument is evaluated in
 * order, then apply is called. A null among the arguments short-circuits to NULL_VALUE unless the
 * subclass chose to accept nulls.
 */
package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Factor;
import net.sf.ixririo.expression.NullValue;
import net.sf.ixririo.expression.Value;

/**
 * A function of its evaluated arguments. Unless it takes null arguments, a null argument gives
 * null without calling apply.
 */
abstract class AbstractEvalFun extends AbstractFun {

	/**
	 * This is false through the three-argument constructor, so those functions never see a null in
	 * apply.
	 */
	private final boolean _nullArguments;

	AbstractEvalFun(String name, int minSize, int maxSize) {
		this(name, minSize, maxSize, false);
	}

	AbstractEvalFun(String name, int minSize, int maxSize, boolean nullArguments) {
		super(name, minSize, maxSize);
		_nullArguments = nullArguments;
	}

	public Value execute(ExpressionContext context, Factor[] factors) {
		// The count is checked before any argument is evaluated.
		checkSize(context, factors);
		Value[] args = new Value[factors.length];
		boolean hasNull = false;
		// There is no short-circuit here: every argument is evaluated, even after a null is found.
		for (int i = 0; i < factors.length; i++) {
			args[i] = factors[i].eval(context);
			hasNull |= FunHelper.isNull(args[i]);
		}
		// For example, add(1, null) returns null without calling apply.
		if (hasNull && !_nullArguments) {
			return NullValue.NULL_VALUE;
		}
		return apply(context, args);
	}

	abstract Value apply(ExpressionContext context, Value[] args);
}
