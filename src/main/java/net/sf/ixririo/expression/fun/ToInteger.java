package net.sf.ixririo.expression.fun;

import java.math.RoundingMode;

/**
 * tointeger(x): x or its numeric text as an Integer, cut toward zero.
 */
public class ToInteger extends RoundingFun {

	public ToInteger() {
		super("tointeger", RoundingMode.DOWN);
	}
}
