package net.sf.ixririo.expression.fun;


/**
 * le(a, b): a &lt;= b.
 */
public class Le extends CompareFun {

	public Le() {
		super("le", false);
	}

	boolean test(int comparison) {
		return comparison <= 0;
	}
}
