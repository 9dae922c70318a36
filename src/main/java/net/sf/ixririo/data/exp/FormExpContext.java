/*
 * Expression context that evaluates against a form and a bean. Names in an expression resolve to
 * bean properties, either plain or as dotted paths. Function names are looked up first in the
 * supplied function provider and then in the base context. It also holds the item being evaluated
 * and the type provider that form functions read. Package code can swap the form and bean, which
 * lets loopsf point evaluation at one subform row at a time.
 */
package net.sf.ixririo.data.exp;

import java.util.ArrayList;
import java.util.List;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.data.valuetext.ValueText;
import net.sf.ixririo.expression.AbstractExpressionContext;
import net.sf.ixririo.expression.Value;
import net.sf.ixririo.expression.fun.Fun;
import net.sf.ixririo.expression.fun.FunctionProvider;
import net.sf.ixririo.form.Form;
import net.sf.ixririo.form.Item;
import net.sf.ixririo.form.XMLForm;
import net.sf.ixririo.type.BaseTypeProvider;
import net.sf.ixririo.util.FormUtils;

public class FormExpContext extends AbstractExpressionContext {

	private XMLForm _xmlform;
	private Form _form;
	private Object _bean;
	private Item currentItem;
	private FunctionProvider _functionProvider;
	private BaseTypeProvider _baseTypeProvider;
	
	public FormExpContext(LocaleContext localeContext,BaseTypeProvider baseTypeProvider,FunctionProvider functionProvider,XMLForm xmlform,Form form,Object bean) {
		super(localeContext);
		_functionProvider = functionProvider;
		_baseTypeProvider = baseTypeProvider;
		_xmlform = xmlform;
		_bean = bean;
		_form = form;
	}

	public Value getNamedValue(String valueName) {
		Object value = resolveFieldValue(valueName);
		// Text-bearing values are unwrapped to their raw value before the named value is built; a
		// dotted path returns a List whose leaves were already unwrapped during the walk.
		if(value instanceof ValueText)value = ((ValueText)value).getValue();
		return createNamedValue(valueName,value);
	}
	
	public void setCurrentItem(Item item){
		this.currentItem = item;
	}
	
	public Item getCurrentItem(){
		return this.currentItem;
	}
	
	public FunctionProvider getFunctionProvider() {
		return _functionProvider;
	}

	public BaseTypeProvider getBaseTypeProvider() {
		return _baseTypeProvider;
	}

	public void setBaseTypeProvider(BaseTypeProvider baseTypeProvider) {
		_baseTypeProvider = baseTypeProvider;
	}

	protected Fun getFunction(String funName) {
		Fun f = null;
		if(_functionProvider != null){
			f = _functionProvider.getFunction(funName);
		}
		// A provider function shadows a base-context function of the same name, and the lookup
		// falls through only when the provider is absent or returns null.
		if(f != null)return f;
		
		return super.getFunction(funName);
	}
	
	// A dotted path collects the values of all matching leaves, descending through lists.
	@SuppressWarnings("unchecked")
	protected Object resolveFieldValue(String fieldName){
		// The test is greater than zero, so a name that starts with a dot is read as one plain
		// property. Example: "rows.amount" becomes ["rows","amount"], giving one amount per row.
		if(fieldName.indexOf(".") > 0){
			List box = new ArrayList();
			resolveFieldValue(_bean,fieldName.split("\\."),0,box);
			return box;
		}
		return FormUtils.getBeanProperty(_bean, fieldName);
	}
	
	@SuppressWarnings("unchecked")
	private void resolveFieldValue(Object bean,String[] fieldNames,int idx,List box){
		Object value = FormUtils.getBeanProperty(bean, fieldNames[idx]);
		if(idx == fieldNames.length-1){
			if(value != null && value instanceof ValueText){
				value = ((ValueText)value).getValue();
			}
			box.add(value);
			return;
		}
		if(value instanceof List){
			List list = (List)value;
			for(int i=0;i<list.size();i++){
				resolveFieldValue(list.get(i),fieldNames,idx+1,box);
			}
		}
		else{
			resolveFieldValue(value,fieldNames,idx+1,box);
		}
	}
	
	public Object getBean() {
		return _bean;
	}

	void setBean(Object bean) {
		_bean = bean;
	}

	XMLForm getXmlForm() {
		return _xmlform;
	}
	
	public Form getForm() {
		return _form;
	}

	void setForm(Form form) {
		_form = form;
	}

}
