/*
 * Implements the int type: text is trimmed and read with Integer.valueOf, objects are written with
 * toString(), and checks, parsing and facet descriptions go to one ArithmeticHelper. The static
 * block fills and locks the default facet map before handing its keys to that helper, so both use
 * the same six facet names.
 */
package net.sf.ixririo.type;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.config.TypeDefinition;
import net.sf.ixririo.type.impl.ArithmeticHelper;
import net.sf.ixririo.type.impl.IntegerHelper;
import net.sf.ixririo.type.impl.StringHelper;
import net.sf.ixririo.util.ErrorValuePair;

public final class IntType implements IType {

	public static String NAME = "int";

	/**
	 * Ten is the digit count of Integer.MAX_VALUE, 2147483647; it becomes the total-digits default
	 * and goes to the helper both as long and as int.
	 */
	private static long MAX_LENGTH = 10;
	private static String TYPE = "java.lang.Integer";

	static ArithmeticHelper arithmeticHelper = null;
	static Map facets = new HashMap(6);
	static {
		facets.put(Facets.PATTERN, "");
		facets.put(Facets.TOTAL_DIGITS, String.valueOf(MAX_LENGTH));
		// The inclusive bounds default to the full int range, "2147483647" and "-2147483648"; the
		// exclusive ones start empty.
		facets.put(Facets.MAX_INCLUSIVE, String.valueOf(Integer.MAX_VALUE));
		facets.put(Facets.MAX_EXCLUSIVE, "");
		facets.put(Facets.MIN_INCLUSIVE, String.valueOf(Integer.MIN_VALUE));
		facets.put(Facets.MIN_EXCLUSIVE, "");
		facets = Collections.unmodifiableMap(facets);
		arithmeticHelper = new ArithmeticHelper(NAME, new IntegerHelper((v) -> {
			return Integer.valueOf(v);
		}), (String[]) facets.keySet().toArray(new String[0]), Integer.MIN_VALUE, Integer.MAX_VALUE, MAX_LENGTH,
				(int) MAX_LENGTH, 0);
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
		// Text beyond the int range, such as "2147483648", makes Integer.valueOf throw
		// NumberFormatException.
		return Integer.valueOf(value);
	}

	@Override
	public String checkDefinition(TypeContext typeContext, TypeDefinition type) {
		return arithmeticHelper.checkDefinition(typeContext, type);
	}

	@Override
	public String checkValue(TypeContext typeContext, TypeFacet typeFacet, Object value) {
		// The value must be a non-null Integer; otherwise the cast or toString() throws before the
		// helper runs.
		return arithmeticHelper.checkValue(typeContext, typeFacet, value, ((Integer) value).toString());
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
