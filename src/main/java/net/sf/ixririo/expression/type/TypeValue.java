/*
 * Pairs a Java class with a conversion of its instances into expression values.
 */
package net.sf.ixririo.expression.type;

import net.sf.ixririo.expression.Value;

public interface TypeValue{
	public Class getType();
	public Value getValue(Object value);
}
