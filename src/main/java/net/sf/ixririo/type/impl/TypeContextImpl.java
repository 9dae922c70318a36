/*
 * A TypeContext backed by the expression framework: evalExpression parses text into a Factor,
 * evaluates it against this context and returns the result as a string. Parsed expressions are
 * cached by their text in a static map shared by all instances. Named values always resolve to
 * NullValue, and function lookup tries the supplied FunctionProvider before the inherited
 * functions.
 */
package net.sf.ixririo.type.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.data.SourceType;
import net.sf.ixririo.expression.AbstractExpressionContext;
import net.sf.ixririo.expression.ExpressionParser;
import net.sf.ixririo.expression.Factor;
import net.sf.ixririo.expression.NullValue;
import net.sf.ixririo.expression.Value;
import net.sf.ixririo.expression.fun.Fun;
import net.sf.ixririo.expression.fun.FunctionProvider;
import net.sf.ixririo.type.TypeContext;

public class TypeContextImpl extends AbstractExpressionContext
	implements TypeContext {
	/**
	 * Synchronized because the cache is static and shared across instances and threads; if two
	 * threads parse the same new text, both store it and the later put replaces the earlier entry.
	 */
	private static Map factors = Collections.synchronizedMap(new HashMap());
	FunctionProvider funProvider = null;
	private SourceType sourceType;
	
	public TypeContextImpl(LocaleContext localeContext,SourceType sourceType,FunctionProvider funProvider) {
		super(localeContext);
		this.funProvider = funProvider;
		this.sourceType = sourceType;
	}

	@Override
	public SourceType getSourceType(){
		return sourceType;
  }
	
	@Override
  public String evalExpression(String exp) {
		// Wraps any parse or evaluation failure in XMLFormException with key
		// s.type.attribute.invalid, keeping the original exception as the cause.
		try{
    	Factor f = parse(exp);
    	return f.eval(this).toString();
		}catch(Exception e){
			throw new XMLFormException("s.type.attribute.invalid", "Expression: "+exp+" is invalid!", e);
		}
  }
	
	private Factor parse(String exp) throws Exception {
		Factor factor = (Factor)factors.get(exp);
		if (factor != null) {
			return factor;
		}

		factor = ExpressionParser.parse(exp);
		factors.put(exp, factor);

		return factor;
	}
	
	@Override
	public Value getNamedValue(String valueName) {
		// Expressions here cannot reach named values: every name resolves to NULL_VALUE.
		return NullValue.NULL_VALUE;
	}
	
	@Override
	protected Fun getFunction(String funName) {
		// funProvider may be null; in that case, or when it has no function of that name, lookup
		// falls back to the parent class.
		Fun f = null;

		if (funProvider != null) {
			f = funProvider.getFunction(funName);
		}

		if (f != null) {
			return f;
		}

		return super.getFunction(funName);
	}
}
