/*
 * Holds message keys in two families, prefixed "type.attribute." and "field.value.", and one
 * lookup method. That method hands a locale, a key and its fill-in values to MessageUtil together
 * with IType.class.
 */
package net.sf.ixririo.type;

import java.util.Locale;

import net.sf.ixririo.util.MessageUtil;

public final class Messages {

	/**
	 * Each ATTR_ constant holds its key exactly as passed to getMessage, all under the
	 * "type.attribute." prefix.
	 */
	public static final String ATTR_ENUM = "type.attribute.enum";

	public static final String ATTR_RANGE = "type.attribute.range";

	public static final String ATTR_GREAT = "type.attribute.great";

	public static final String ATTR_LESS = "type.attribute.less";

	public static final String ATTR_INTEGER = "type.attribute.integer";

	public static final String ATTR_DECIMAL = "type.attribute.decimal";

	public static final String ATTR_DATE = "type.attribute.date";

	public static final String ATTR_DATETIME = "type.attribute.datetime";

	public static final String ATTR_TIME = "type.attribute.time";

	public static final String ATTR_YEARMONTH = "type.attribute.yearmonth";

	public static final String ATTR_UNSUPPORTED = "type.attribute.unsupported";

	/**
	 * The VALUE_ keys share the "field.value." prefix; the four keys under "field.value.occurs."
	 * form a nested group.
	 */
	public static final String VALUE_ENUM = "field.value.enum";

	public static final String VALUE_RANGE = "field.value.range";

	public static final String VALUE_DECIMAL = "field.value.decimal";

	public static final String VALUE_INTEGER = "field.value.integer";

	public static final String VALUE_DATE = "field.value.date";

	public static final String VALUE_DATETIME = "field.value.datetime";

	public static final String VALUE_TIME = "field.value.time";

	public static final String VALUE_YEARMONTH = "field.value.yearmonth";

	public static final String VALUE_BINARY = "field.value.binary";

	public static final String VALUE_REQUIRED = "field.value.required";

	public static final String VALUE_UNIQUE = "field.value.unique";

	public static final String VALUE_PATTERN = "field.value.pattern";

	/**
	 * Each bound, length, digit and pattern facet has a key here, spelled without the hyphen, so
	 * "min-exclusive" in Facets maps to "minexclusive".
	 */
	public static final String VALUE_MIN_EXCLUSIVE = "field.value.minexclusive";

	public static final String VALUE_MIN_INCLUSIVE = "field.value.mininclusive";

	public static final String VALUE_MAX_INCLUSIVE = "field.value.maxinclusive";

	public static final String VALUE_MAX_EXCLUSIVE = "field.value.maxexclusive";

	public static final String VALUE_LENGTH = "field.value.length";

	public static final String VALUE_MIN_LENGTH = "field.value.minlength";

	public static final String VALUE_MAX_LENGTH = "field.value.maxlength";

	public static final String VALUE_TOTAL_DIGITS = "field.value.totaldigits";

	public static final String VALUE_FRACTION_DIGITS = "field.value.fractiondigits";

	public static final String VALUE_OCCURS_RANG = "field.value.occurs.range";

	public static final String VALUE_OCCURS_SIZE = "field.value.occurs.size";

	public static final String VALUE_OCCURS_MIN = "field.value.occurs.min";

	public static final String VALUE_OCCURS_MAX = "field.value.occurs.max";

	/**
	 * Like every key in this class, it is matched only by exact text, so renaming a key string
	 * needs the same change wherever the text is stored.
	 */
	public static final String VALUE_RELATION = "field.value.relation";

	/**
	 * The locale parameter is spelled local; with no values given, values is an empty array rather
	 * than null.
	 */
	public static String getMessage(Locale local, String key, String... values) {
		return MessageUtil.getMessage(local, IType.class, key, values);
	}
}
