package net.sf.ixririo.expression.fun;


/**
 * gt(a, b): a &gt; b.
 */
public class Gt extends CompareFun {

	public Gt() {
		super("gt", false);
	}

	boolean test(int comparison) {
		return comparison > 0;
	}
}
