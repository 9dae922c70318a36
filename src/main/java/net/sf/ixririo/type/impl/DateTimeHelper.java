/*
 * Validates date-time facets and converts input text to LocalDateTime through
 * TimeUtils.parseLocalDateTime. Parse failures come back as localized messages, not exceptions.
 */
package net.sf.ixririo.type.impl;

import java.util.Locale;

import net.sf.ixririo.type.IType;
import net.sf.ixririo.type.Messages;
import net.sf.ixririo.util.ErrorValuePair;
import net.sf.ixririo.util.TimeUtils;

public class DateTimeHelper implements TypeHelper {

	@Override
	public String isValidFacet(Locale local, ArithmeticHelper arith,
			String typeName, String facet, String value) {
		// A blank facet value counts as valid, so an empty bound passes the definition check.
		String v = value.trim();
		if(v.length() == 0){
			return IType.NO_ERROR;
		}
		
		try{
			TimeUtils.parseLocalDateTime(v);
			return IType.NO_ERROR;
			
		}catch(Exception e){
			return Messages.getMessage(local, "type.attribute.datetime", new String[]{typeName, facet});
		}	
	}

	@Override
	public ErrorValuePair stringToValue(Locale local,
			ArithmeticHelper arith,
			String source) {
		try{
			return TypeHelper.createValue(TimeUtils.parseLocalDateTime(source));
		}catch(Exception e){
			return TypeHelper.createError(Messages.getMessage(local, "field.value.datetime", new String[0]));
		}
	}

	@Override
	public String getMessageKeySuffix() {
		// Uses the same message key suffix as TimeHelper, so date-time errors use the time
		// wording.
		return TimeHelper.MESSAGE_SUFFIX;
	}
}
