/*
 * Implements the string type. stringToObject only trims, while objectToString accepts any object:
 * empty strings become null, enum constants give their name, and other values go to the type
 * BaseTypes finds for their class, or to toString(). Checks and parsing go to an ArithmeticHelper
 * built from the five default facets, which include length and enum facets.
 */
package net.sf.ixririo.type;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.config.TypeDefinition;
import net.sf.ixririo.type.impl.ArithmeticHelper;
import net.sf.ixririo.type.impl.StringHelper;
import net.sf.ixririo.util.ErrorValuePair;

public final class StringType implements IType {

	public static String NAME = "string";

	private static String TYPE = "java.lang.String";

	static ArithmeticHelper arithmeticHelper = null;
	static Map facets = new HashMap(4);
	static {
		facets.put(Facets.PATTERN, "");
		facets.put(Facets.LENGTH, "");
		facets.put(Facets.MIN_LENGTH, "");
		facets.put(Facets.MAX_LENGTH, "");
		facets.put(Facets.ENUMS,"");
		facets = Collections.unmodifiableMap(facets);

		// Long.MAX_VALUE and Integer.MAX_VALUE go in the slots where numeric types pass their
		// digit limits, and 0 in the last slot.
		arithmeticHelper = new ArithmeticHelper(NAME, new StringHelper(), (String[]) facets.keySet().toArray(new String[0]), null, null, Long.MAX_VALUE,
				Integer.MAX_VALUE, 0);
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
		if (value instanceof String) {
			String str = (String) value;
			// An empty string is written as null, so output cannot tell "" from a missing value.
			return str.length() == 0 ? null : str;
		} else if (value.getClass().isEnum()) {
			// Reached only when getClass().isEnum() is true; a constant declared with its own body
			// has an anonymous subclass for which isEnum() is false, so it takes the BaseTypes
			// branch instead.
			Enum en = (Enum) value;
			return en.name();
		} else {
			// For example, an Integer is written by whatever type BaseTypes returns for
			// Integer.class; a class with no type there falls back to toString().
			IType ot = BaseTypes.getTypeByClass(value.getClass());
			if (ot == null)
				return value.toString();
			else
				return ot.objectToString(typeFacet, value);
		}
	}

	@Override
	public Object stringToObject(TypeFacet typeFacet, String value) {
		value = StringHelper.getTrimString(value);
		if (value == null)
			return null;
		return value;
	}

	@Override
	public String checkDefinition(TypeContext typeContext, TypeDefinition type) {
		return arithmeticHelper.checkDefinition(typeContext, type);
	}

	@Override
	public String checkValue(TypeContext typeContext, TypeFacet typeFacet, Object value) {
		// An Enum is checked by its name; any other class than String throws ClassCastException.
		String s = value instanceof Enum ? ((Enum) value).name() : (String) value;
		return arithmeticHelper.checkValue(typeContext,typeFacet, value, s);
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
