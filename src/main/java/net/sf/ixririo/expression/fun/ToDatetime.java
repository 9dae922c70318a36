/*
 * Builds a date-time string from one text argument by asking FunHelper for a date and then a time
 * from that same argument and the same optional pattern, and joining the two.
 */
package net.sf.ixririo.expression.fun;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;
import net.sf.ixririo.util.TimeUtils;

/**
 * todatetime(s[, pattern]): as yyyy-MM-dd HH:mm:ss; a date alone gets 00:00:00.
 */
public class ToDatetime extends AbstractEvalFun {

	public ToDatetime() {
		super("todatetime", 1, 2);
	}

	Value apply(ExpressionContext context, Value[] args) {
		LocalDate date = FunHelper.toDate(context, getName(), args[0], FunHelper.optional(args, 1));
		// The time is read separately from the date and may be null here; only totime treats a
		// missing time as an error.
		LocalTime time = FunHelper.toTime(context, getName(), args[0], FunHelper.optional(args, 1));
		return new StrValue(TimeUtils.formatLocalDateTime(LocalDateTime.of(date, time == null ? LocalTime.MIDNIGHT : time)));
	}
}
