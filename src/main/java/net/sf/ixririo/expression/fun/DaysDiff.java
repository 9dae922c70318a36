package net.sf.ixririo.expression.fun;

import java.time.temporal.ChronoUnit;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Value;

/**
 * daysdiff(a, b): the days from date b to date a; datetimes count by their dates.
 */
public class DaysDiff extends AbstractEvalFun {

	public DaysDiff() {
		super("daysdiff", 2, 2);
	}

	Value apply(ExpressionContext context, Value[] args) {
		return FunHelper.integer(ChronoUnit.DAYS.between(FunHelper.toDate(context, getName(), args[1], null),
				FunHelper.toDate(context, getName(), args[0], null)));
	}
}
