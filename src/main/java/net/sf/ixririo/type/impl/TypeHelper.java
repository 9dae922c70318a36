/*
 * Sets the contract for the per-kind helpers that ArithmeticHelper uses: validate a facet value,
 * convert input text into a value or an error message, and supply a message key suffix. The static
 * factories build ErrorValuePair results that hold either an error alone or a value alone.
 */
package net.sf.ixririo.type.impl;

import java.util.Locale;

import net.sf.ixririo.util.ErrorValuePair;

public interface TypeHelper {
	public String isValidFacet(Locale local, ArithmeticHelper arith,
			String typeName, String facet, String value);

	public ErrorValuePair stringToValue(Locale local,
			ArithmeticHelper arith,
			String source);
	
	public String getMessageKeySuffix();
	
	public static ErrorValuePair createError(String e){
		ErrorValuePair evp = new ErrorValuePair();
		evp.setError(e);
		return evp;
	}
	
	public static ErrorValuePair createValue(Object v){
		ErrorValuePair evp = new ErrorValuePair();
		evp.setValue(v);
		return evp;
	}
}
