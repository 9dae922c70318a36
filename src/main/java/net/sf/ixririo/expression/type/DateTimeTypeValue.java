/*
 * Turns a SQL Timestamp into a string value by converting it to a LocalDateTime and formatting it
 * with TimeUtils.formatLocalDateTime.
 */
package net.sf.ixririo.expression.type;

import java.sql.Timestamp;

import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;
import net.sf.ixririo.util.TimeUtils;

public class DateTimeTypeValue implements TypeValue{

	@Override
	public Class getType() {
		return Timestamp.class;
	}

	@Override
	public Value getValue(Object value) {
		Timestamp dt = (Timestamp)value;
		return new StrValue(TimeUtils.formatLocalDateTime(dt.toLocalDateTime()));
	}
	
}
