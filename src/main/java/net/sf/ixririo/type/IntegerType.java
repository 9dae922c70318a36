/*
 * Implements the unbounded integer type on BigInteger: trimmed text is read with the BigInteger
 * constructor, objects are written with toString(), and checks, parsing and facet descriptions go
 * to a shared ArithmeticHelper. That helper is built only after the default facet map is filled
 * and locked, and it receives the map's key names.
 */
package net.sf.ixririo.type;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.config.TypeDefinition;
import net.sf.ixririo.type.impl.ArithmeticHelper;
import net.sf.ixririo.type.impl.IntegerHelper;
import net.sf.ixririo.type.impl.StringHelper;
import net.sf.ixririo.util.ErrorValuePair;

public final class IntegerType implements IType {

	public static String NAME = "integer";

	/**
	 * BigInteger has no fixed range, so this 64-digit cap is the only size limit given here; it is
	 * also the total-digits default.
	 */
	private static long MAX_LENGTH = 64;

	private static String TYPE = "java.math.BigInteger";

	static ArithmeticHelper arithmeticHelper = null;
	static Map facets = new HashMap(6);
	static {
		facets.put(Facets.PATTERN, "");
		facets.put(Facets.TOTAL_DIGITS, MAX_LENGTH + "");
		// All four bound facets start empty, unlike the int, long and short types, which prefill
		// the inclusive bounds.
		facets.put(Facets.MAX_INCLUSIVE, "");
		facets.put(Facets.MAX_EXCLUSIVE, "");
		facets.put(Facets.MIN_INCLUSIVE, "");
		facets.put(Facets.MIN_EXCLUSIVE, "");
		facets = Collections.unmodifiableMap(facets);
		// Null goes in both slots where the fixed-width types pass their MIN_VALUE and MAX_VALUE.
		arithmeticHelper = new ArithmeticHelper(NAME, new IntegerHelper((v) -> {
			return new BigInteger(v);
		}), (String[]) facets.keySet().toArray(new String[0]), null, null, MAX_LENGTH, (int) MAX_LENGTH, 0);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getJavaTypeName() {
		return TYPE;
	}

	@Override
	public String objectToString(TypeFacet typeFacet, Object value) {
		if (value == null)
			return null;
		return value.toString();
	}

	@Override
	public Object stringToObject(TypeFacet typeFacet, String value) {
		value = StringHelper.getTrimString(value);
		if (value == null)
			return null;
		// No overflow can occur here; malformed text such as "12a" makes the constructor throw
		// NumberFormatException.
		return new BigInteger(value);
	}

	@Override
	public String checkDefinition(TypeContext typeContext, TypeDefinition type) {
		return arithmeticHelper.checkDefinition(typeContext, type);
	}

	@Override
	public String checkValue(TypeContext typeContext, TypeFacet typeFacet, Object value) {
		// The value must be a non-null BigInteger, or the cast or toString() throws.
		return arithmeticHelper.checkValue(typeContext, typeFacet, value, ((BigInteger) value).toString());
	}

	@Override
	public ErrorValuePair parseValue(TypeContext typeContext, TypeFacet typeFacet, String value) {
		return arithmeticHelper.parseValue(typeContext, typeFacet, value);
	}

	@Override
	public String getFacetDesc(TypeFacet typeFacet, String facet, String value) {
		return arithmeticHelper.getFacetDesc(typeFacet, facet, value);
	}

	@Override
	public Map<String, String> getFacets() {
		return facets;
	}

}
