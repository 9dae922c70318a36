/*
 * Handles LocalDate, but goes through TimeUtils.convertToLocalDate instead of a cast, then formats
 * the result with TimeUtils.formatLocalDate into a string value.
 */
package net.sf.ixririo.expression.type;

import java.time.LocalDate;

import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;
import net.sf.ixririo.util.TimeUtils;

public class LocalDateTypeValue implements TypeValue{

	@Override
	public Class getType() {
		return LocalDate.class;
	}

	@Override
	public Value getValue(Object value) {
		LocalDate localDate = TimeUtils.convertToLocalDate(value);
		return new StrValue(TimeUtils.formatLocalDate(localDate));
	}

}
