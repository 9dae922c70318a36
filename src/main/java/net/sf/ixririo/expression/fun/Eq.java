package net.sf.ixririo.expression.fun;


/**
 * eq(a, b): a == b; null equals only null.
 */
public class Eq extends CompareFun {

	public Eq() {
		super("eq", true);
	}

	boolean test(int comparison) {
		return comparison == 0;
	}
}
