package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Factor;
import net.sf.ixririo.expression.Value;

/**
 * set(name, value): stores the value as a context attribute and returns it; the name is written
 * as a field name or a string.
 */
public class Set extends AbstractFun {

	public Set() {
		super("set", 2, 2);
	}

	public Value execute(ExpressionContext context, Factor[] factors) {
		checkSize(context, factors);
		String name = FunHelper.attributeName(context, getName(), factors[0]);
		Value v = factors[1].eval(context);
		context.setAttribute(name, v);
		return v;
	}
}
