package net.sf.ixririo.expression.fun;


/**
 * ne(a, b): a != b; null equals only null.
 */
public class Ne extends CompareFun {

	public Ne() {
		super("ne", true);
	}

	boolean test(int comparison) {
		return comparison != 0;
	}
}
