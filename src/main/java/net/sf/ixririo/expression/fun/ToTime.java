/*
 * Reads a time from the first argument, using the optional pattern, and returns it as time text.
 */
package net.sf.ixririo.expression.fun;

import java.time.LocalTime;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;
import net.sf.ixririo.util.TimeUtils;

/**
 * totime(s[, pattern]): time or datetime text (or text in the pattern) as HH:mm:ss.
 */
public class ToTime extends AbstractEvalFun {

	public ToTime() {
		super("totime", 1, 2);
	}

	Value apply(ExpressionContext context, Value[] args) {
		LocalTime time = FunHelper.toTime(context, getName(), args[0], FunHelper.optional(args, 1));
		// A null time is an argument-type error that names the function and the argument text,
		// where todatetime would fall back to midnight.
		if (time == null) {
			throw FunHelper.exception(context, "fun.argument.type", getName(), args[0].toString());
		}
		return new StrValue(TimeUtils.formatLocalTime(time));
	}
}
