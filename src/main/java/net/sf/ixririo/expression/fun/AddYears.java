package net.sf.ixririo.expression.fun;

import java.time.temporal.ChronoUnit;

/**
 * addyears(date, n): the date n years later.
 */
public class AddYears extends AddTimeFun {

	public AddYears() {
		super("addyears", ChronoUnit.YEARS);
	}
}
