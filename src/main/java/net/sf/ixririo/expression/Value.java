package net.sf.ixririo.expression;

/**
 * The result of evaluating a factor. toString() gives the value as text.
 */
public interface Value extends Comparable<Value> {

	/**
	 * The name the value was read under, or null for a computed value.
	 */
	String getName();

	/**
	 * The underlying Java object: BigInteger, BigDecimal, String, List or null.
	 */
	Object getValue();

	boolean boolValue();
}
