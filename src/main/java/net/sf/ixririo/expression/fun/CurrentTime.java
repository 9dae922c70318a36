/*
 * Returns the current time of day as text and takes no arguments.
 */
package net.sf.ixririo.expression.fun;

import java.time.LocalTime;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;
import net.sf.ixririo.util.TimeUtils;

/**
 * currenttime(): now as HH:mm:ss.
 */
public class CurrentTime extends AbstractEvalFun {

	public CurrentTime() {
		super("currenttime", 0, 0);
	}

	Value apply(ExpressionContext context, Value[] args) {
		// Reads the system clock in the default time zone on every call, so the result changes
		// between evaluations.
		return new StrValue(TimeUtils.formatLocalTime(LocalTime.now()));
	}
}
