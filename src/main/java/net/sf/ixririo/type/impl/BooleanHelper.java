/*
 * Maps configured text tokens to Boolean values through a map supplied by the caller. A facet
 * value or an input is valid only if it is a key of that map, and the error messages list every
 * accepted key, joined by commas.
 */
package net.sf.ixririo.type.impl;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.sf.ixririo.type.IType;
import net.sf.ixririo.type.Messages;
import net.sf.ixririo.util.ErrorValuePair;

public class BooleanHelper implements TypeHelper {
	Map _values;
	
	public BooleanHelper(Map values){
		_values = values;
	}
	
	@Override
	public String isValidFacet(Locale local, ArithmeticHelper arith,
			String typeName, String facet, String value) {
		if(_values.containsKey(value))
			return IType.NO_ERROR;
		
		return ArithmeticHelper.getEnumErrorMsg(local, typeName, facet, getStr());
	}

	@Override
	public ErrorValuePair stringToValue(Locale local,
			ArithmeticHelper arith,
			String source) {
		// A missing key gives null here and so leads to the enum error; a key that maps to null is
		// treated the same way.
		Boolean v = (Boolean)_values.get(source);
		if(v == null){
			return TypeHelper.createError(Messages.getMessage(local, "field.value.enum", new String[]{getStr()}));
		}

		return TypeHelper.createValue(v);
	}
	
	/**
	 * Joins the keys with commas and no spaces, e.g. keys true and false give "true,false", in the
	 * map's iteration order.
	 */
	protected String getStr(){
		StringBuffer sb = new StringBuffer();
		Iterator it = _values.keySet().iterator();
		boolean first = true;
		while(it.hasNext()){
			if(!first){
				sb.append(",");
			}
			sb.append(it.next());
			first = false;
		}
		return sb.toString();
	}
	@Override
	public String getMessageKeySuffix() {
		return "";
	}

}
