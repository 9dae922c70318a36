/*
 * Implements the long type: text is trimmed and read with Long.valueOf, objects are written with
 * toString(), and checks, parsing and facet descriptions go to one ArithmeticHelper. The static
 * block fills and locks the default facet map before passing its six key names to that helper, so
 * the helper and getFacets() agree.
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

public final class LongType implements IType {

	public static String NAME = "long";

	/**
	 * Nineteen is the digit count of Long.MAX_VALUE, 9223372036854775807; it becomes the
	 * total-digits default and both length arguments of the helper.
	 */
	private static long MAX_LENGTH = 19;
	private static String TYPE = "java.lang.Long";

	static ArithmeticHelper arithmeticHelper = null;
	static Map facets = new HashMap(6);
	static {
		facets.put(Facets.PATTERN, "");
		facets.put(Facets.TOTAL_DIGITS, String.valueOf(MAX_LENGTH));
		// The inclusive bounds default to the full long range; the exclusive ones start empty.
		facets.put(Facets.MAX_INCLUSIVE, String.valueOf(Long.MAX_VALUE));
		facets.put(Facets.MAX_EXCLUSIVE, "");
		facets.put(Facets.MIN_INCLUSIVE, String.valueOf(Long.MIN_VALUE));
		facets.put(Facets.MIN_EXCLUSIVE, "");
		facets = Collections.unmodifiableMap(facets);

		// Long.MIN_VALUE and Long.MAX_VALUE go to the helper where FloatType and IntegerType pass
		// null.
		arithmeticHelper = new ArithmeticHelper(NAME, new IntegerHelper((v) -> {
			return Long.valueOf(v);
		}), (String[]) facets.keySet().toArray(new String[0]), Long.MIN_VALUE, Long.MAX_VALUE, MAX_LENGTH,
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
		// Text past the long range, such as "9223372036854775808", makes Long.valueOf throw
		// NumberFormatException.
		return Long.valueOf(value);
	}

	@Override
	public String checkDefinition(TypeContext typeContext, TypeDefinition type) {
		return arithmeticHelper.checkDefinition(typeContext, type);
	}

	@Override
	public String checkValue(TypeContext typeContext, TypeFacet typeFacet, Object value) {
		// The value must be a non-null Long; an Integer holding the same number fails the cast
		// with ClassCastException.
		return arithmeticHelper.checkValue(typeContext, typeFacet, value, ((Long) value).toString());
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
