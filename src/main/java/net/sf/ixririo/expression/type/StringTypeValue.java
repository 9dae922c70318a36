/*
 * Handles String values by wrapping each cast string, unchanged, in a new string value.
 */
package net.sf.ixririo.expression.type;

import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;

public class StringTypeValue implements TypeValue{
	@Override
	public Class getType() {
		return String.class;
	}

	@Override
	public Value getValue(Object value) {
		return new StrValue((String)value);
	}
}
