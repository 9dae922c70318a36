package net.sf.ixririo.expression.impl;

import java.math.BigDecimal;

import net.sf.ixririo.expression.FloatValue;
import net.sf.ixririo.expression.IntegerValue;
import net.sf.ixririo.expression.ListValue;
import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;
import net.sf.ixririo.util.FormUtils;

/**
 * Base of every value: holds the name the value was read under.
 */
public abstract class AbstractValue implements Value {

	private String name;

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		Object v = getValue();
		return v == null ? "" : v.toString();
	}

	/**
	 * The number a value stands for: an integer or float value, or a string holding a decimal
	 * number; null for anything else.
	 */
	protected static BigDecimal toNumber(Value v) {
		if (v instanceof IntegerValue || v instanceof FloatValue) {
			Object n = v.getValue();
			return n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString());
		}
		if (v instanceof StrValue) {
			String s = (String) v.getValue();
			if (s != null && FormUtils.isDecimal(s)) {
				return new BigDecimal(s);
			}
		}
		return null;
	}

	/**
	 * Order shared by the scalar values: null values first, lists last, numbers (and numeric
	 * text against a number) numerically, anything else by text.
	 */
	protected static int compareScalar(Value a, Value b) {
		if (b instanceof ListValue) {
			return -1;
		}
		if (b == null || b.getValue() == null) {
			return 1;
		}
		if (a instanceof StrValue && b instanceof StrValue) {
			return a.toString().compareTo(b.toString());
		}
		BigDecimal na = toNumber(a);
		BigDecimal nb = toNumber(b);
		if (na != null && nb != null) {
			return na.compareTo(nb);
		}
		return a.toString().compareTo(b.toString());
	}
}
