/*
 * Defines the string names of the constraints a type may carry, and tells which of them are the
 * four bound facets.
 */
package net.sf.ixririo.type;

import java.util.HashSet;
import java.util.Set;

public final class Facets {

	public static final String MIN_EXCLUSIVE = "min-exclusive";
	public static final String MIN_INCLUSIVE = "min-inclusive";
	public static final String MAX_INCLUSIVE = "max-inclusive";
	public static final String MAX_EXCLUSIVE = "max-exclusive";

	public static final String LENGTH = "length";
	public static final String MIN_LENGTH = "min-length";
	public static final String MAX_LENGTH = "max-length";

	public static final String TOTAL_DIGITS = "total-digits";
	public static final String FRACTION_DIGITS = "fraction-digits";
	public static final String PATTERN = "pattern";
	public static final String ENUMS = "enums";

	/**
	 * Holds only the min and max bounds, inclusive and exclusive, added once by the static block
	 * below.
	 */
	private static Set<String> expFacet = new HashSet<String>(4);
	static {
		expFacet.add(Facets.MAX_EXCLUSIVE);
		expFacet.add(Facets.MAX_INCLUSIVE);
		expFacet.add(Facets.MIN_EXCLUSIVE);
		expFacet.add(Facets.MIN_INCLUSIVE);
	}

	/**
	 * True for those four names only; other names, and null, which HashSet accepts as a lookup
	 * key, give false.
	 */
	public static boolean isSupportExpression(String name) {
		return expFacet.contains(name);
	}

}
