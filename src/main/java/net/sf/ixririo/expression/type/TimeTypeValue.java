/*
 * Turns a SQL Time into a string value by converting it to a LocalTime and formatting it with
 * TimeUtils.formatLocalTime.
 */
package net.sf.ixririo.expression.type;

import java.sql.Time;

import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;
import net.sf.ixririo.util.TimeUtils;

public class TimeTypeValue implements TypeValue{
	@Override
	public Class getType() {
		return Time.class;
	}

	@Override
	public Value getValue(Object value) {
		Time t = (Time)value;
		return new StrValue(TimeUtils.formatLocalTime(t.toLocalTime()));
	}
	
	
}
