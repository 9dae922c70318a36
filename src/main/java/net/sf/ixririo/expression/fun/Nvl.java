package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Factor;
import net.sf.ixririo.expression.NullValue;
import net.sf.ixririo.expression.Value;

/**
 * nvl(a, b, ...): the first argument that is not null, evaluated in turn.
 */
public class Nvl extends AbstractFun {

	public Nvl() {
		super("nvl", 2, FunHelper.MANY);
	}

	public Value execute(ExpressionContext context, Factor[] factors) {
		checkSize(context, factors);
		Value v = NullValue.NULL_VALUE;
		for (int i = 0; i < factors.length && FunHelper.isNull(v); i++) {
			v = factors[i].eval(context);
		}
		return v;
	}
}
