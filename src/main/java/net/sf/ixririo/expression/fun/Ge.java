package net.sf.ixririo.expression.fun;


/**
 * ge(a, b): a &gt;= b.
 */
public class Ge extends CompareFun {

	public Ge() {
		super("ge", false);
	}

	boolean test(int comparison) {
		return comparison >= 0;
	}
}
