/*
 * Validates and converts decimal text through a conversion function supplied by the caller, and
 * trims or pads a decimal string to the number of fraction digits given by a facet. When
 * conversion fails but the text still looks like a decimal and the ArithmeticHelper has a minimum,
 * the failure is reported as a range error that shows the min and max. Otherwise it is reported as
 * a format error.
 */
package net.sf.ixririo.type.impl;

import java.util.Locale;
import java.util.function.Function;

import net.sf.ixririo.type.IType;
import net.sf.ixririo.type.TypeFacet;
import net.sf.ixririo.util.ErrorValuePair;
import net.sf.ixririo.util.FormUtils;

public class DecimalHelper implements TypeHelper {
	private static String MESSAGE_SUFFIX = ".number";
	private static String ZEROS = "000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
	
	/**
	 * Conversion from text to a comparable value; any exception it throws marks the input as
	 * invalid.
	 */
	private Function<String, Comparable> toFun;
	
	public DecimalHelper(Function<String, Comparable> to){
		toFun = to;
	}
	
	@Override
	public String isValidFacet(Locale local, ArithmeticHelper arith,
			String typeName, String facet, String value) {
		try{
			toFun.apply(value);
			return IType.NO_ERROR;
			
		}catch(Exception e){
			// Reads _maxValue whenever _minValue is set, so both bounds are expected to be present
			// together.
			if(FormUtils.isDecimal(value) && arith._minValue != null){
				return ArithmeticHelper.getRangeErrorMsg(local, typeName, facet, arith._minValue.toString(), arith._maxValue.toString());
			}
			return ArithmeticHelper.getErrorMsg(local, "type.attribute.decimal", new String[]{typeName, facet});
		}	
	}

	@Override
	public ErrorValuePair stringToValue(Locale local,
			ArithmeticHelper arith,
			String source) {
		try{
			return TypeHelper.createValue(toFun.apply(source));
		}catch(Exception e){
			if(FormUtils.isDecimal(source) && arith._minValue != null){
				return TypeHelper.createError(ArithmeticHelper.getErrorMsg(local, "field.value.range", new String[]{arith._minValue.toString(), arith._maxValue.toString()}));
			}
			return TypeHelper.createError(ArithmeticHelper.getErrorMsg(local, "field.value.decimal", new String[0]));
		}
	}
	

	@Override
	public String getMessageKeySuffix() {
		return MESSAGE_SUFFIX;
	}
	
	/**
	 * Returns val unchanged when the facet or the value is null or the fraction-digit count is
	 * negative. With fs=2, "3" becomes "3.00", "3.1" becomes "3.10" and "3.14159" becomes "3.14";
	 * with fs=0, "3.7" becomes "3". Extra digits are cut, never rounded.
	 */
	public static String trimFractionDigit(TypeFacet typeFacet, String val){
		if(typeFacet == null || val == null){
			return val;
		}
		
		int fs = ArithmeticHelper.getFractionDigits(typeFacet);
		if(fs < 0){
			return val;
		}
		
		int idx = val.indexOf(".");
		
		if(fs == 0){
			if(idx == -1){
				return val;
			}
			return val.substring(0, idx);
		}
		
		if(idx == -1){
			return val+"."+ZEROS.substring(0, fs);
		}
		
		// Appending ZEROS first leaves enough characters to cut at idx+fs+1, which keeps fs digits
		// after the point, e.g. "3.1" with fs=2 becomes "3.1000…" and then "3.10".
		return (val+ZEROS).substring(0, idx+fs+1);
	}
}
