package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Factor;
import net.sf.ixririo.expression.Value;

/**
 * An expression function. Instances are shared, so they keep no state; the arguments arrive
 * unevaluated and each function evaluates them with factor.eval(context) as it needs them.
 */
public interface Fun {

	/**
	 * @return the name the function is called by
	 */
	String getName();

	/**
	 * @param context
	 *            the context the arguments are evaluated in
	 * @param factors
	 *            the unevaluated arguments
	 * @return the result value
	 */
	Value execute(ExpressionContext context, Factor[] factors);
}
