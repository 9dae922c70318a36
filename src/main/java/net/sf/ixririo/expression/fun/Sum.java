package net.sf.ixririo.expression.fun;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Value;

/**
 * sum(x, ...): the sum of the flattened arguments, 0 when there is none.
 */
public class Sum extends AggregateFun {

	public Sum() {
		super("sum");
	}

	Value aggregate(ExpressionContext context, List<Value> items) {
		items.add(0, FunHelper.integer(0));
		return FunHelper.calc(context, getName(), items, BigInteger::add, BigDecimal::add);
	}
}
