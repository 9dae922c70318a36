/*
 * Declares java.sql.Date as its handled type and turns each such value into a string value by
 * converting it to a LocalDate and formatting it with TimeUtils.formatLocalDate.
 */
package net.sf.ixririo.expression.type;

import java.sql.Date;
import java.time.LocalDate;

import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;
import net.sf.ixririo.util.TimeUtils;

public class DateTypeValue implements TypeValue{
	@Override
	public Class getType() {
		return Date.class;
	}
	@Override
	public Value getValue(Object value) {
		Date dt = (Date)value;
		
		LocalDate localDate = dt.toLocalDate();
		return new StrValue(TimeUtils.formatLocalDate(localDate));
	}
}
