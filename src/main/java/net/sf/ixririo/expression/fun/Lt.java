package net.sf.ixririo.expression.fun;


/**
 * lt(a, b): a &lt; b.
 */
public class Lt extends CompareFun {

	public Lt() {
		super("lt", false);
	}

	boolean test(int comparison) {
		return comparison < 0;
	}
}
