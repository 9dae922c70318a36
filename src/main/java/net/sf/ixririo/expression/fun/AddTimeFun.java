/*
 * Adds n units of a fixed ChronoUnit to date or datetime text and returns text of the same shape.
 * Time-only text has no date, so toDate throws for it.
 */
package net.sf.ixririo.expression.fun;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;
import net.sf.ixririo.util.TimeUtils;

/**
 * (date, n): adds n units; date text gives date text, datetime text gives datetime text.
 */
abstract class AddTimeFun extends AbstractEvalFun {

	private final ChronoUnit _unit;

	AddTimeFun(String name, ChronoUnit unit) {
		super(name, 2, 2);
		_unit = unit;
	}

	Value apply(ExpressionContext context, Value[] args) {
		// Both calls parse the same text; toTime returns null for date-only text, which picks the
		// date output below.
		LocalDate day = FunHelper.toDate(context, getName(), args[0], null);
		LocalTime time = FunHelper.toTime(context, getName(), args[0], null);
		// toInt truncates the decimal, so 1.9 adds one unit.
		long n = FunHelper.toInt(context, getName(), args[1]);
		if (time == null) {
			// java.time clamps to the month end, so the 31st plus one month lands on the next
			// month's last day.
			return new StrValue(TimeUtils.formatLocalDate(day.plus(n, _unit)));
		}
		return new StrValue(TimeUtils.formatLocalDateTime(LocalDateTime.of(day, time).plus(n, _unit)));
	}
}
