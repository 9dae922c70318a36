/*
 * Validates date facets and converts input text to LocalDate through TimeUtils.parseLocalDate. Any
 * parse failure is turned into a localized message rather than thrown.
 */
package net.sf.ixririo.type.impl;

import java.util.Locale;

import net.sf.ixririo.type.IType;
import net.sf.ixririo.type.Messages;
import net.sf.ixririo.util.ErrorValuePair;
import net.sf.ixririo.util.TimeUtils;

public class DateHelper implements TypeHelper {

	@Override
	public String isValidFacet(Locale local, ArithmeticHelper arith,
			String typeName, String facet, String value) {
		// A blank facet value counts as valid, so an empty bound is accepted when the type is
		// defined.
		String v = value.trim();
		if(v.length() == 0){
			return IType.NO_ERROR;
		}
		
		try{
			TimeUtils.parseLocalDate(v);
			return IType.NO_ERROR;
			
		}catch(Exception e){
			return Messages.getMessage(local, "type.attribute.date", new String[]{typeName, facet});
		}	
	}

	@Override
	public ErrorValuePair stringToValue(Locale local,
			ArithmeticHelper arith,
			String source) {
		try{
			return TypeHelper.createValue(TimeUtils.parseLocalDate(source));
		}catch(Exception e){
			return TypeHelper.createError(Messages.getMessage(local, "field.value.date", new String[0]));
		}
	}

	@Override
	public String getMessageKeySuffix() {
		// Uses TimeHelper's message key suffix, so date errors pick the time-flavoured message
		// variants.
		return TimeHelper.MESSAGE_SUFFIX;
	}
}
