package net.sf.ixririo.expression;

import java.util.List;

import net.sf.ixririo.expression.impl.AbstractValue;

/**
 * Wraps a raw Java list (bean rows or collected leaf values); the elements are not converted.
 * The list may be null.
 */
public class ListValue extends AbstractValue {

	private final List value;

	public ListValue(List value) {
		this.value = value;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public boolean boolValue() {
		return value != null && !value.isEmpty();
	}

	/**
	 * Lists sort after every other value; two lists compare by their text.
	 */
	@Override
	public int compareTo(Value o) {
		if (o instanceof ListValue) {
			return toString().compareTo(o.toString());
		}
		return 1;
	}

	/**
	 * The elements joined with ",".
	 */
	@Override
	public String toString() {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			if (value.get(i) != null) {
				sb.append(value.get(i));
			}
		}
		return sb.toString();
	}
}
