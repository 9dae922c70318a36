/*
 * Handles LocalTime values by casting each one and formatting it with TimeUtils.formatLocalTime,
 * returning the text as a string value.
 */
package net.sf.ixririo.expression.type;

import java.time.LocalTime;

import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;
import net.sf.ixririo.util.TimeUtils;

public class LocalTimeTypeValue implements TypeValue{

	@Override
	public Class getType() {
		return LocalTime.class;
	}

	@Override
	public Value getValue(Object value) {
		return new StrValue(TimeUtils.formatLocalTime((LocalTime)value));
	}

	
}
