/*
 * Implements the time-of-day type on LocalTime: text is trimmed and read by
 * TimeUtils.parseLocalTime, and objects are converted to LocalTime and then formatted by
 * TimeUtils. Checks, parsing and facet descriptions go to a shared ArithmeticHelper, built after
 * the facet map is filled and locked, which receives that map's key names.
 */
package net.sf.ixririo.type;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.config.TypeDefinition;
import net.sf.ixririo.type.impl.ArithmeticHelper;
import net.sf.ixririo.type.impl.StringHelper;
import net.sf.ixririo.type.impl.TimeHelper;
import net.sf.ixririo.util.ErrorValuePair;
import net.sf.ixririo.util.TimeUtils;

public final class TimeType implements IType {

	public static String NAME = "time";

	private static String TYPE = "java.time.LocalTime";

	static ArithmeticHelper arithmeticHelper = null;
	static Map facets = new HashMap(4);
	static {
		// Only the four bound facets are offered, the same names for which
		// Facets.isSupportExpression returns true; there are no pattern or digit facets.
		facets.put(Facets.MAX_INCLUSIVE, "");
		facets.put(Facets.MAX_EXCLUSIVE, "");
		facets.put(Facets.MIN_INCLUSIVE, "");
		facets.put(Facets.MIN_EXCLUSIVE, "");
		facets = Collections.unmodifiableMap(facets);
		// Passes zero in the three slots where numeric types pass their digit limits, and null for
		// both range arguments.
		arithmeticHelper = new ArithmeticHelper(NAME, new TimeHelper(), (String[]) facets.keySet().toArray(new String[0]), null, null, 0L, 0, 0);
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
		// Every object goes through convertToLocalTime first, so the output format comes from
		// formatLocalTime, not from the input's own toString().
		return TimeUtils.formatLocalTime(TimeUtils.convertToLocalTime(value));
	}

	@Override
	public Object stringToObject(TypeFacet typeFacet, String value) {
		value = StringHelper.getTrimString(value);
		if (value == null)
			return null;
		return TimeUtils.parseLocalTime(value);
	}

	@Override
	public String checkDefinition(TypeContext typeContext, TypeDefinition type) {
		return arithmeticHelper.checkDefinition(typeContext, type);
	}

	@Override
	public String checkValue(TypeContext typeContext, TypeFacet typeFacet, Object value) {
		// Passes null as the last argument, as FloatType does, instead of the value's text.
		return arithmeticHelper.checkValue(typeContext,typeFacet, value, null);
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
