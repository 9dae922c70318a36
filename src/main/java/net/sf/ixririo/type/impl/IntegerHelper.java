/*
 * Validates and converts integer text through a conversion function supplied by the caller. If
 * conversion fails on text that FormUtils still judges an integer, and the ArithmeticHelper has a
 * minimum, the error names the min and max range. Otherwise it is an integer-format error.
 */
package net.sf.ixririo.type.impl;

import java.util.Locale;
import java.util.function.Function;

import net.sf.ixririo.type.IType;
import net.sf.ixririo.util.ErrorValuePair;
import net.sf.ixririo.util.FormUtils;

public class IntegerHelper implements TypeHelper {
	private static String MESSAGE_SUFFIX = ".number";

	/**
	 * Conversion from text to a comparable value; any exception it throws marks the input as
	 * invalid.
	 */
	private Function<String, Comparable> toFun;
	
	public IntegerHelper(Function<String, Comparable> to){
		toFun = to;
	}
	
	@Override
	public String isValidFacet(Locale local, ArithmeticHelper arith,
			String typeName, String facet, String value) {
		try{
			toFun.apply(value);
			return IType.NO_ERROR;
			
		}catch(Exception e){
			// Picks the message by the shape of the text: if toFun were limited to min -128 and
			// max 127, then "300" would get the range message and "abc" the integer-format
			// message.
			if(FormUtils.isInteger(value) && arith._minValue != null){
				return ArithmeticHelper.getRangeErrorMsg(local, typeName, facet, arith._minValue.toString(), arith._maxValue.toString());
			}
			return ArithmeticHelper.getErrorMsg(local, "type.attribute.integer", new String[]{typeName, facet});
		}
	}

	@Override
	public ErrorValuePair stringToValue(Locale local,
			ArithmeticHelper arith,
			String source) {
		try{
			return TypeHelper.createValue(toFun.apply(source));
		}catch(Exception e){
			// Same choice as in isValidFacet, but the message is wrapped in an ErrorValuePair with
			// the field-level keys.
			if(FormUtils.isInteger(source) && arith._minValue != null){
				return TypeHelper.createError(ArithmeticHelper.getErrorMsg(local, "field.value.range", new String[]{arith._minValue.toString(), arith._maxValue.toString()}));
			}
			return TypeHelper.createError(ArithmeticHelper.getErrorMsg(local, "field.value.integer", new String[0]));
		}
	}

	@Override
	public String getMessageKeySuffix() {
		return MESSAGE_SUFFIX;
	}
}
