/*
 * Function provider built per data source. It registers "level", "status" and "text" as closures
 * over the given source infos and type provider, plus shared "value" and "loopsf" instances.
 * Unknown names are deferred to the parent. Level and status read the SourceInfo that belongs to
 * the context's current bean. Unlike Text, this "text" also accepts zero arguments, and it records
 * an error on the source info when a field has a value but no text.
 */
package net.sf.ixririo.data.exp;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.data.DataHelper;
import net.sf.ixririo.data.SourceInfo;
import net.sf.ixririo.data.impl.FieldTypeFacet;
import net.sf.ixririo.data.impl.ParseDataSourceInfos;
import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Factor;
import net.sf.ixririo.expression.IntegerValue;
import net.sf.ixririo.expression.NullValue;
import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;
import net.sf.ixririo.expression.fun.Fun;
import net.sf.ixririo.expression.fun.FunctionProvider;
import net.sf.ixririo.form.Field;
import net.sf.ixririo.form.Item;
import net.sf.ixririo.type.BaseTypeProvider;
import net.sf.ixririo.type.IType;

public class SourceFunctionProvider implements FunctionProvider {

	private Map funs = new HashMap(3);
	private FunctionProvider _parent;
	private BaseTypeProvider _baseTypeProvider;
	
	/**
	 * These static instances are shared by every provider, so they must not hold per-source state.
	 */
	private static Fun cv = new CurrentValue();
	private static Fun lsf = new Loopsf();
	
	public SourceFunctionProvider(final BaseTypeProvider baseTypeProvider,FunctionProvider parent,final ParseDataSourceInfos infos){
		this._parent = parent;
		_baseTypeProvider = baseTypeProvider;
		Fun fun_level = new Fun() {
			public String getName() {
				return "level";
			}
			public Value execute(ExpressionContext context, Factor[] factors) {
				FormExpContext fcontext = (FormExpContext)context;
				SourceInfo info = infos.getSourceInfo(fcontext.getBean());
				return new IntegerValue(BigInteger.valueOf(info.getLevel()));
			}
		};
		regFun(fun_level);
		
		Fun fun_status = new Fun() {
			public String getName() {
				return "status";
			}
			public Value execute(ExpressionContext context, Factor[] factors) {
				FormExpContext fcontext = (FormExpContext)context;
				SourceInfo info = infos.getSourceInfo(fcontext.getBean());
				return new StrValue(info.getStatus().toString());
			}
		};
		regFun(fun_status);
		
		Fun fun_text = new Fun(){
			public String getName() {
				return "text";
			}
			public Value execute(ExpressionContext context,Factor[] factors) {
				FormExpContext fcontext = (FormExpContext)context;
				
				// With no arguments it behaves like the "value" function: it returns the current
				// item's value, or null when no item is set.
				if(factors.length == 0){
					Item cf = fcontext.getCurrentItem();
					if(cf == null)return NullValue.NULL_VALUE;
					return fcontext.getNamedValue(cf.getName());
				}
				else{
					SourceInfo info = infos.getSourceInfo(fcontext.getBean());
					Value v = factors[0].eval(context);
					String fieldName = v.getName();
					Field field = fcontext.getForm().getFields().get(fieldName);
					// A field without a text field is rendered by its declared type, which formats
					// the bean value using the context locale and a field facet.
					if(field.getTextfield() == null){
						IType type = _baseTypeProvider.getTypeByName(field.getType());
						return new StrValue(type.objectToString(new FieldTypeFacet(fcontext.getLocaleContext().getLocale(), field), DataHelper.getValue(fcontext.getBean(), field.getName())));
					}
					
					Object val = DataHelper.getValue(fcontext.getBean(), field.getName());
					Object text = DataHelper.getValue(fcontext.getBean(), field.getTextfield());
					// A value with no text marks the field in error on the source info, but
					// evaluation continues and returns the null value below.
					if(val != null && text == null){
						info.setError(field.getName(), "must provide field text");
					}
					if(text == null)return NullValue.NULL_VALUE;
					return new StrValue(text.toString());
				}
				
			}
		};
		
		regFun(fun_text);
		
		regFun(cv);
		regFun(lsf);
		
	}
	
	public Fun getFunction(String name) {
		Fun fun = (Fun)funs.get(name);
		if(fun != null)return fun;
		// Names not registered here go to the parent; with no parent the result stays null.
		if(_parent != null)fun = _parent.getFunction(name);
		return fun;
	}
	
	private void regFun(Fun fun){
		funs.put(fun.getName(), fun);
	}
	
}
