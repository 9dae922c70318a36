/*
 * Shared constants for true and false, held as IntegerValues 1 and 0.
 */
package net.sf.ixririo.expression;

import java.math.BigInteger;

public final class BoolValue {
	public static final IntegerValue TRUE = new IntegerValue(BigInteger.valueOf(1));
	public static final IntegerValue FALSE = new IntegerValue(BigInteger.valueOf(0));
}
