/*
 * Maps a Boolean to the shared BoolValue TRUE or FALSE constant, so no new value is created.
 */
package net.sf.ixririo.expression.type;

import net.sf.ixririo.expression.BoolValue;
import net.sf.ixririo.expression.Value;

public class BooleanTypeValue implements TypeValue{
	public Class getType(){return Boolean.class;}
	public Value getValue(Object value){
		Boolean bool = (Boolean)value;
		return bool.booleanValue()?BoolValue.TRUE:BoolValue.FALSE;
	}
}
