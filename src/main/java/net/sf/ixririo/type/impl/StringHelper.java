package net.sf.ixririo.type.impl;

import java.util.Locale;

import net.sf.ixririo.type.IType;
import net.sf.ixririo.util.ErrorValuePair;

/**
 * Any text is a valid string; the string facets are checked by ArithmeticHelper.
 */
public class StringHelper implements TypeHelper {
	@Override
	public String isValidFacet(Locale local, ArithmeticHelper arith,
			String typeName, String facet, String value) {
		return IType.NO_ERROR;
	}

	@Override
	public ErrorValuePair stringToValue(Locale local,
			ArithmeticHelper arith,
			String source) {
		// The source is not trimmed here.
		return TypeHelper.createValue(source);
	}

	@Override
	public String getMessageKeySuffix() {
		return "";
	}

	/**
	 * Null for null or blank text, otherwise the trimmed text.
	 */
	public static String getTrimString(String s) {
		if (s == null) {
			return null;
		}
		s = s.trim();
		return s.length() == 0 ? null : s;
	}
}
