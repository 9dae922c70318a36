/*
 * Expression function "text" taking exactly one argument, the name of a field on the current form.
 * It returns that field's display text: either the bean value formatted by the field's type, or
 * the content of the field's separate text field.
 */
package net.sf.ixririo.data.exp;

import net.sf.ixririo.data.DataHelper;
import net.sf.ixririo.data.impl.FieldTypeFacet;
import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Factor;
import net.sf.ixririo.expression.NullValue;
import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;
import net.sf.ixririo.expression.fun.Fun;
import net.sf.ixririo.expression.fun.FunHelper;
import net.sf.ixririo.form.Field;
import net.sf.ixririo.type.IType;

public class Text implements Fun{
	private final static String NAME="text";
	
	public String getName() {
		return NAME;
	}

	public Value execute(ExpressionContext context, Factor[] factors) {
		FunHelper.checkArgumentSize(context.getLocaleContext().getLocale(), NAME, factors, 1);
		FormExpContext fcontext = (FormExpContext)context;
		Value v = factors[0].eval(context);
		Field field = fcontext.getForm().getFields().get(v.getName());
		// Without a text field, the field's type converts the raw bean value to a string using the
		// context locale.
		if(field.getTextfield() == null){
			IType type = fcontext.getBaseTypeProvider().getTypeByName(field.getType());
			return new StrValue(type.objectToString(new FieldTypeFacet(fcontext.getLocaleContext().getLocale(), field), DataHelper.getValue(fcontext.getBean(), field.getName())));
		}
		Object text = DataHelper.getValue(fcontext.getBean(), field.getTextfield());
		// A missing text yields the null value rather than the string "null".
		if(text == null)return NullValue.NULL_VALUE;
		return new StrValue(text.toString());
	}

}
