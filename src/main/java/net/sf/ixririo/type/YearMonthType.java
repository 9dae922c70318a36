/*
 * Handles year-month values: it converts them to and from strings through TimeUtils and hands
 * facet and value checks to one shared ArithmeticHelper built around a YearMonthHelper. The static
 * block fills the four bound facets, wraps the map as unmodifiable, then builds the helper from
 * the same keys that getFacets reports.
 */
package net.sf.ixririo.type;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.config.TypeDefinition;
import net.sf.ixririo.type.impl.ArithmeticHelper;
import net.sf.ixririo.type.impl.StringHelper;
import net.sf.ixririo.type.impl.YearMonthHelper;
import net.sf.ixririo.util.ErrorValuePair;
import net.sf.ixririo.util.TimeUtils;

public final class YearMonthType implements IType {
	public static String NAME = "yearmonth";
	private static String TYPE = "java.time.YearMonth";
	static ArithmeticHelper arithmeticHelper = null;
	/**
	 * Maps each bound facet name to an empty string; the static block replaces it with an
	 * unmodifiable view, so callers of getFacets cannot change it.
	 */
	static Map facets = new HashMap(4);
	
	static{
		facets.put("max-inclusive", "");
		facets.put("max-exclusive", "");
		facets.put("min-inclusive", "");
		facets.put("min-exclusive", "");
		facets = Collections.unmodifiableMap(facets);
		
		// The facet names are copied out of the key set into an array, so their order follows
		// HashMap iteration, not the put order above.
		arithmeticHelper = new ArithmeticHelper(NAME, new YearMonthHelper(), (String[])facets.keySet().toArray(new String[0]), null, null, 0l, 0, 0);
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
		// A null value gives null rather than a formatted string.
		if (value == null) {
			return null;
		}
		return TimeUtils.formatYearMonth(TimeUtils.convertToYearMonth(value));
	}

	@Override
	public Object stringToObject(TypeFacet typeFacet, String value) {
		// Surrounding whitespace is trimmed before parsing, and a null from the trim step gives a
		// null result instead of a parse attempt.
		value = StringHelper.getTrimString(value);
		if (value == null) {
			return null;
		}
		return TimeUtils.parseYearMonth(value);
	}


	@Override
	public String checkDefinition(TypeContext typeContext, TypeDefinition type) {
		return arithmeticHelper.checkDefinition(typeContext, type);
	}

	@Override
	public String checkValue(TypeContext typeContext, TypeFacet typeFacet, Object value) {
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
