package net.sf.ixririo.expression.fun;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.FloatValue;
import net.sf.ixririo.expression.NullValue;
import net.sf.ixririo.expression.Value;

/**
 * avg(x, ...): the mean of the flattened arguments as a Float, null when there is none.
 */
public class Avg extends AggregateFun {

	public Avg() {
		super("avg");
	}

	Value aggregate(ExpressionContext context, List<Value> items) {
		if (items.isEmpty()) {
			return NullValue.NULL_VALUE;
		}
		Value sum = FunHelper.calc(context, getName(), items, BigInteger::add, BigDecimal::add);
		return new FloatValue(FunHelper.divide(FunHelper.toDecimal(sum), BigDecimal.valueOf(items.size())));
	}
}
