package net.sf.ixririo.type;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.config.TypeDefinition;
import net.sf.ixririo.type.impl.ArithmeticHelper;
import net.sf.ixririo.type.impl.IntegerHelper;
import net.sf.ixririo.type.impl.StringHelper;
import net.sf.ixririo.util.ErrorValuePair;

/**
 * Implements the short type: text is trimmed and read with Short.valueOf, objects are written with
 * toString(), and checks, parsing and facet descriptions go to one ArithmeticHelper. The static
 * block fills and locks the six default facets before passing their key names to that helper, so
 * the helper and getFacets() share them.
 */
public final class ShortType implements IType {

	public static String NAME = "short";

	/**
	 * Five is the digit count of Short.MAX_VALUE, 32767; it becomes the total-digits default and
	 * both length arguments of the helper.
	 */
	private static long MAX_LENGTH = 5;
	private static String TYPE = "java.lang.Short";

	static ArithmeticHelper arithmeticHelper = null;
	static Map facets = new HashMap(6);
	static {
		facets.put(Facets.PATTERN, "");
		facets.put(Facets.TOTAL_DIGITS, String.valueOf(MAX_LENGTH));
		// The inclusive bounds default to "32767" and "-32768"; the exclusive ones start empty.
		facets.put(Facets.MAX_INCLUSIVE, String.valueOf(Short.MAX_VALUE));
		facets.put(Facets.MAX_EXCLUSIVE, "");
		facets.put(Facets.MIN_INCLUSIVE, String.valueOf(Short.MIN_VALUE));
		facets.put(Facets.MIN_EXCLUSIVE, "");
		facets = Collections.unmodifiableMap(facets);

		// The short limits are widened when passed to the helper, in the slots where FloatType
		// passes null.
		arithmeticHelper = new ArithmeticHelper(NAME, new IntegerHelper((v) -> {
			return Short.valueOf(v);
		}), (String[]) facets.keySet().toArray(new String[0]), Short.MIN_VALUE, Short.MAX_VALUE, MAX_LENGTH,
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
		// Text such as "32768", which fits an int but not a short, makes Short.valueOf throw
		// NumberFormatException.
		return Short.valueOf(value);
	}

	@Override
	public String checkDefinition(TypeContext typeContext, TypeDefinition type) {
		return arithmeticHelper.checkDefinition(typeContext, type);
	}

	@Override
	public String checkValue(TypeContext typeContext, TypeFacet typeFacet, Object value) {
		// The value must be a non-null Short; an Integer holding 5 fails the cast with
		// ClassCastException.
		return arithmeticHelper.checkValue(typeContext, typeFacet, value, ((Short) value).toString());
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
