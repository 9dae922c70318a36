/*
 * Implements the float type by converting between trimmed text and Float, and hands definition
 * checks, value checks, parsing and facet descriptions to one shared ArithmeticHelper. The static
 * block fills and locks the default facet map first, then passes its key names to that helper, so
 * the helper and getFacets() see the same seven facets.
 */
package net.sf.ixririo.type;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.config.TypeDefinition;
import net.sf.ixririo.type.impl.ArithmeticHelper;
import net.sf.ixririo.type.impl.DecimalHelper;
import net.sf.ixririo.type.impl.StringHelper;
import net.sf.ixririo.util.ErrorValuePair;

public final class FloatType implements IType {

	public static String NAME = "float";

	/**
	 * Becomes the total-digits default, "30", and is handed to the helper in both length slots.
	 */
	private static int MAX_LENGTH = 30;
	private static int MAX_POINT = 20;

	private static String TYPE = "java.lang.Float";

	static ArithmeticHelper arithmeticHelper = null;
	/**
	 * Every value except total-digits starts empty; once wrapped unmodifiable, a put through
	 * getFacets() throws UnsupportedOperationException.
	 */
	static Map facets = new HashMap(7);// 7：默认size为7就够了
	static {
		facets.put(Facets.PATTERN, "");
		facets.put(Facets.TOTAL_DIGITS, MAX_LENGTH + "");
		facets.put(Facets.FRACTION_DIGITS, "");
		facets.put(Facets.MAX_INCLUSIVE, "");
		facets.put(Facets.MAX_EXCLUSIVE, "");
		facets.put(Facets.MIN_INCLUSIVE, "");
		facets.put(Facets.MIN_EXCLUSIVE, "");
		facets = Collections.unmodifiableMap(facets);

		// Null goes in the two slots where IntType passes Integer.MIN_VALUE and Integer.MAX_VALUE,
		// and MAX_POINT goes in the last slot.
		arithmeticHelper = new ArithmeticHelper(NAME, new DecimalHelper((v) -> {
			return Float.valueOf(v);
		}), (String[]) facets.keySet().toArray(new String[0]), null, null, MAX_LENGTH, MAX_LENGTH, MAX_POINT);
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
		return DecimalHelper.trimFractionDigit(typeFacet, value.toString());
	}

	@Override
	public Object stringToObject(TypeFacet typeFacet, String value) {
		value = StringHelper.getTrimString(value);
		if (value == null)
			return null;
		// Float.valueOf also accepts forms such as "1e3" or "NaN", and throws
		// NumberFormatException on text it cannot read.
		return Float.valueOf(value);
	}

	@Override
	public String checkDefinition(TypeContext typeContext, TypeDefinition type) {
		return arithmeticHelper.checkDefinition(typeContext, type);
	}

	@Override
	public String checkValue(TypeContext typeContext, TypeFacet typeFacet, Object value) {
		// Passes null as the last argument, whereas the integer types pass the value's own text.
		return arithmeticHelper.checkValue(typeContext, typeFacet, value, null);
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
