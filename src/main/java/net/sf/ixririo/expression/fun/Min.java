package net.sf.ixririo.expression.fun;

import java.util.List;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.NullValue;
import net.sf.ixririo.expression.Value;

/**
 * min(x, ...): the smallest item of the flattened arguments, null when there is none.
 */
public class Min extends AggregateFun {

	public Min() {
		super("min");
	}

	Value aggregate(ExpressionContext context, List<Value> items) {
		return items.isEmpty() ? NullValue.NULL_VALUE : FunHelper.pick(items, -1);
	}
}
