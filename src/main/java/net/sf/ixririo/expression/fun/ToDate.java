package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;
import net.sf.ixririo.util.TimeUtils;

/**
 * todate(s[, pattern]): date or datetime text (or text in the pattern) as yyyy-MM-dd.
 */
public class ToDate extends AbstractEvalFun {

	public ToDate() {
		super("todate", 1, 2);
	}

	Value apply(ExpressionContext context, Value[] args) {
		return new StrValue(TimeUtils.formatLocalDate(FunHelper.toDate(context, getName(), args[0], FunHelper.optional(args, 1))));
	}
}
