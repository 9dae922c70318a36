package net.sf.ixririo.expression.fun;

import java.math.RoundingMode;

/**
 * floor(x): the largest Integer not above x.
 */
public class Floor extends RoundingFun {

	public Floor() {
		super("floor", RoundingMode.FLOOR);
	}
}
