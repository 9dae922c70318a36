package net.sf.ixririo.expression.fun;

import java.math.RoundingMode;

/**
 * ceil(x): the smallest Integer not below x.
 */
public class Ceil extends RoundingFun {

	public Ceil() {
		super("ceil", RoundingMode.CEILING);
	}
}
