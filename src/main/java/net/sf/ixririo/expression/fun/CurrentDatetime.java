/*
 * Returns the current date and time as text and takes no arguments.
 */
package net.sf.ixririo.expression.fun;

import java.time.LocalDateTime;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;
import net.sf.ixririo.util.TimeUtils;

/**
 * currentdatetime(): now as yyyy-MM-dd HH:mm:ss.
 */
public class CurrentDatetime extends AbstractEvalFun {

	public CurrentDatetime() {
		super("currentdatetime", 0, 0);
	}

	Value apply(ExpressionContext context, Value[] args) {
		// LocalDateTime.now() uses the system clock and default zone, so each evaluation can give
		// a new value.
		return new StrValue(TimeUtils.formatLocalDateTime(LocalDateTime.now()));
	}
}
