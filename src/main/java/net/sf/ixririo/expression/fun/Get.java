/*
 * Reads a context attribute, whose name is taken from the single argument, and turns the stored
 * object into an expression value for the caller.
 */
package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Factor;
import net.sf.ixririo.expression.Value;

/**
 * get(name): the context attribute stored by set, or null.
 */
public class Get extends AbstractFun {

	public Get() {
		super("get", 1, 1);
	}

	public Value execute(ExpressionContext context, Factor[] factors) {
		checkSize(context, factors);
		return context.convertToValue(context.getAttribute(FunHelper.attributeName(context, getName(), factors[0])));
	}
}
