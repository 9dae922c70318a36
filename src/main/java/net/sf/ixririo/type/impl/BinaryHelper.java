/*
 * Validates MIME Base64 text and converts it into byte arrays for binary fields. No facet value is
 * ever rejected, and any decoding failure becomes the field.value.binary error message instead of
 * an exception.
 */
package net.sf.ixririo.type.impl;

import java.util.Base64;
import java.util.Locale;

import net.sf.ixririo.type.IType;
import net.sf.ixririo.util.ErrorValuePair;

public class BinaryHelper implements TypeHelper {
	//------- base64
	@Override
	public String isValidFacet(Locale local, ArithmeticHelper arith,
			String typeName, String facet, String value) {
		return IType.NO_ERROR;
	}

	@Override
	public ErrorValuePair stringToValue(Locale local,
			ArithmeticHelper arith,
			String source) {
		try {
			return TypeHelper.createValue(decodeBinary(source));
		} catch (Exception e) {
			return TypeHelper.createError(ArithmeticHelper.getErrorMsg(local, "field.value.binary", new String[0]));
		}
	}

	@Override
	public String getMessageKeySuffix() {
		return "";
	}

	/**
	 * MIME encoding breaks the output into lines, and the MIME decoder in decodeBinary skips those
	 * line breaks, so the two methods round-trip.
	 */
	public static String encodeBinary(byte[] bytes) {
		return Base64.getMimeEncoder().encodeToString(bytes);
	}

	public static byte[] decodeBinary(String source) {
		return Base64.getMimeDecoder().decode(source);
	}
}
