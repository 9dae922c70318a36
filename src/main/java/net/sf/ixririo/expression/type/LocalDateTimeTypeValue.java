/*
 * Handles LocalDateTime values by casting each one and formatting it with
 * TimeUtils.formatLocalDateTime into a string value. A value of another type fails the cast with
 * ClassCastException.
 */
package net.sf.ixririo.expression.type;

import java.time.LocalDateTime;

import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;
import net.sf.ixririo.util.TimeUtils;

public class LocalDateTimeTypeValue implements TypeValue{

	@Override
	public Class getType() {
		return LocalDateTime.class;
	}

	@Override
	public Value getValue(Object value) {
		LocalDateTime localDateTime = (LocalDateTime)value;
		return new StrValue(TimeUtils.formatLocalDateTime(localDateTime));
	}
	
	
}
