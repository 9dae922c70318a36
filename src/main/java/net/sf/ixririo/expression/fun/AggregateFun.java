/*
 * Base for aggregates that accept nulls. Each argument is flattened into its non-null items,
 * converted to Values, and then handed to aggregate.
 */
package net.sf.ixririo.expression.fun;

import java.util.List;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Value;

/**
 * An aggregate over the flattened, non-null items of its arguments.
 */
abstract class AggregateFun extends AbstractEvalFun {

	AggregateFun(String name) {
		// nullArguments is true, so a null argument is dropped during flattening instead of making
		// the whole result null.
		super(name, 1, FunHelper.MANY, true);
	}

	Value apply(ExpressionContext context, Value[] args) {
		return aggregate(context, FunHelper.flatten(context, getName(), args));
	}

	abstract Value aggregate(ExpressionContext context, List<Value> items);
}
