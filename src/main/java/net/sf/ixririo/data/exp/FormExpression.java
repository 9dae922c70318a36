/*
 * Caches parsed expressions by source text and dependent-field sets by parsed factor. Both live in
 * static synchronized maps shared by all callers, so repeated lookups reuse the stored result
 * instead of calling the parser again.
 */
package net.sf.ixririo.data.exp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.sf.ixririo.expression.ExpressionParser;
import net.sf.ixririo.expression.Factor;

public class FormExpression{
	private static Map factors = Collections.synchronizedMap(new HashMap());
	private static Map depFields = Collections.synchronizedMap(new HashMap());
		
	public static Factor parse(String exp) throws Exception{
		Factor factor = (Factor)factors.get(exp);
		if(factor != null){
			return factor;
		}
		factor = ExpressionParser.parse(exp);
		factors.put(exp,factor);
		return factor;
	}

	@SuppressWarnings("unchecked")
	public static Set getDependFields(Factor factor){
		Set dep = (Set)depFields.get(factor);
		if(dep == null){
			dep = ExpressionParser.getDependFields(factor);
			depFields.put(factor,dep);
		}
		return dep;
	}
}
