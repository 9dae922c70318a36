/*
 * Expression function named "value" that returns the current item's value, looked up by that
 * item's name through the form context.
 */
package net.sf.ixririo.data.exp;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Factor;
import net.sf.ixririo.expression.NullValue;
import net.sf.ixririo.expression.Value;
import net.sf.ixririo.expression.fun.Fun;
import net.sf.ixririo.form.Item;

public class CurrentValue implements Fun{

	private final static String NAME = "value";
	
	public String getName() {
		return NAME;
	}

	public Value execute(ExpressionContext context, Factor[] factors) {
		FormExpContext fcontext = (FormExpContext)context;
		Item cf = fcontext.getCurrentItem();
		// With no current item set on the context there is no name to look up, so the shared null
		// value is returned.
		if(cf == null)return NullValue.NULL_VALUE;
		return fcontext.getNamedValue(cf.getName());
	}

}
