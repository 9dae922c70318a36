/*
 * Base for one-argument functions that turn a number into an Integer by rounding it with the mode
 * each subclass passes in.
 */
package net.sf.ixririo.expression.fun;

import java.math.RoundingMode;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.IntegerValue;
import net.sf.ixririo.expression.Value;

/**
 * A number made an Integer by a rounding mode.
 */
abstract class RoundingFun extends AbstractEvalFun {

	private final RoundingMode _mode;

	RoundingFun(String name, RoundingMode mode) {
		super(name, 1, 1);
		_mode = mode;
	}

	Value apply(ExpressionContext context, Value[] args) {
		// setScale(0, mode) does the rounding, and toBigInteger then drops the now-empty fraction;
		// for example, 2.5 with HALF_UP gives 3.
		return new IntegerValue(FunHelper.toDecimal(context, getName(), args[0]).setScale(0, _mode).toBigInteger());
	}
}
