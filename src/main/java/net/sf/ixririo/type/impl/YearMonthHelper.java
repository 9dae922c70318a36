/*
 * Checks and converts year-month text with TimeUtils.parseYearMonth, and reports any exception
 * from parsing as a localized message instead of letting it propagate.
 */
package net.sf.ixririo.type.impl;

import java.util.Locale;

import net.sf.ixririo.type.IType;
import net.sf.ixririo.type.Messages;
import net.sf.ixririo.util.ErrorValuePair;
import net.sf.ixririo.util.TimeUtils;

public class YearMonthHelper implements TypeHelper {

	public String isValidFacet(Locale local, ArithmeticHelper arith,
			String typeName, String facet, String value) {
		String v = value.trim();
		// A blank facet value counts as valid, and the error message quotes the value before
		// trimming.
		if (v.length() == 0) {
			return IType.NO_ERROR;
		}
		try {
			TimeUtils.parseYearMonth(v);
			return IType.NO_ERROR;
		} catch (Exception e) {
			return Messages.getMessage(local, "type.attribute.yearmonth",
					new String[] {typeName, value });
		}
	}

	/**
	 * @see net.sf.ixririo.type.impl.TypeHelper#stringToValue(java.util.Locale, net.sf.ixririo.type.impl.ArithmeticHelper,
	 *      java.lang.String)
	 */
	public ErrorValuePair stringToValue(Locale local, ArithmeticHelper arith,
			String source) {
		try {
			// The source is parsed as given, with no trimming or blank check.
			return TypeHelper.createValue(TimeUtils.parseYearMonth(source));
		} catch (Exception e) {
			return TypeHelper.createError(Messages.getMessage(local, "field.value.yearmonth",
					new String[0]));
		}
	}

	public String getMessageKeySuffix() {
		return TimeHelper.MESSAGE_SUFFIX;
	}

}
