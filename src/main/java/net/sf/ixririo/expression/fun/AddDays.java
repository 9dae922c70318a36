package net.sf.ixririo.expression.fun;

import java.time.temporal.ChronoUnit;

/**
 * adddays(date, n): the date n days later.
 */
public class AddDays extends AddTimeFun {

	public AddDays() {
		super("adddays", ChronoUnit.DAYS);
	}
}
