/*
 * Handles YearMonth values by casting each one and formatting it with TimeUtils.formatYearMonth,
 * returning the text as a string value.
 */
package net.sf.ixririo.expression.type;

import java.time.YearMonth;

import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;
import net.sf.ixririo.util.TimeUtils;

public class YearMonthTypeValue implements TypeValue{
	@Override
	public Class getType() {
		return YearMonth.class;
	}

	@Override
	public Value getValue(Object value) {
		return new StrValue(TimeUtils.formatYearMonth((YearMonth)value));
	}

	
}
