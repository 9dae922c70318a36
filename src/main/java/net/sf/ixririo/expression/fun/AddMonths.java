package net.sf.ixririo.expression.fun;

import java.time.temporal.ChronoUnit;

/**
 * addmonths(date, n): the date n months later.
 */
public class AddMonths extends AddTimeFun {

	public AddMonths() {
		super("addmonths", ChronoUnit.MONTHS);
	}
}
