/*
 * Returns today's date as text and takes no arguments.
 */
package net.sf.ixririo.expression.fun;

import java.time.LocalDate;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;
import net.sf.ixririo.util.TimeUtils;

/**
 * currentdate(): today as yyyy-MM-dd.
 */
public class CurrentDate extends AbstractEvalFun {

	public CurrentDate() {
		super("currentdate", 0, 0);
	}

	Value apply(ExpressionContext context, Value[] args) {
		// Reads the system clock in the default time zone on each call, so the same expression can
		// give a different result on another day.
		return new StrValue(TimeUtils.formatLocalDate(LocalDate.now()));
	}
}
