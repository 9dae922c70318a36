package net.sf.ixririo.expression.fun;

import java.util.List;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.NullValue;
import net.sf.ixririo.expression.Value;

/**
 * max(x, ...): the largest item of the flattened arguments, null when there is none.
 */
public class Max extends AggregateFun {

	public Max() {
		super("max");
	}

	Value aggregate(ExpressionContext context, List<Value> items) {
		return items.isEmpty() ? NullValue.NULL_VALUE : FunHelper.pick(items, 1);
	}
}
