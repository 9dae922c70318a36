/*
 * Validates time facets and converts input text to LocalTime through TimeUtils.parseLocalTime.
 * Parse failures return localized messages instead of exceptions. Its ".time" suffix is also used
 * by the date and date-time helpers.
 */
package net.sf.ixririo.type.impl;

import java.util.Locale;

import net.sf.ixririo.type.IType;
import net.sf.ixririo.type.Messages;
import net.sf.ixririo.util.ErrorValuePair;
import net.sf.ixririo.util.TimeUtils;

public class TimeHelper implements TypeHelper {
	public static String MESSAGE_SUFFIX = ".time";
	
	@Override
	public String isValidFacet(Locale local, ArithmeticHelper arith,
			String typeName, String facet, String value) {
		// A blank facet value counts as valid, so an empty bound passes the definition check.
		String v = value.trim();
		if(v.length() == 0){
			return IType.NO_ERROR;
		}
		
		try{
			TimeUtils.parseLocalTime(v);
			return IType.NO_ERROR;
			
		}catch(Exception e){
			return Messages.getMessage(local, "type.attribute.time", new String[]{typeName, facet});
		}	
	}

	@Override
	public ErrorValuePair stringToValue(Locale local,
			ArithmeticHelper arith,
			String source) {
		try{
			return TypeHelper.createValue(TimeUtils.parseLocalTime(source));
		}catch(Exception e){
			return TypeHelper.createError(Messages.getMessage(local, "field.value.time", new String[0]));
		}
	}

	@Override
	public String getMessageKeySuffix() {
		return MESSAGE_SUFFIX;
	}
}
