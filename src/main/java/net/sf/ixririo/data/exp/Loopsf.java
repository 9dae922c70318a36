/*
 * Expression function "loopsf", which takes four arguments. The first names a subform property,
 * possibly a dotted path through nested subforms. The second is evaluated before the loop, the
 * third for each row reached, and the fourth gives the result. While a row is processed, the
 * context's form and bean are switched to the subform's form and that row.
 */
package net.sf.ixririo.data.exp;

import java.util.Iterator;
import java.util.List;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Factor;
import net.sf.ixririo.expression.Value;
import net.sf.ixririo.expression.fun.Fun;
import net.sf.ixririo.expression.fun.FunHelper;
import net.sf.ixririo.form.Form;
import net.sf.ixririo.form.Subform;
import net.sf.ixririo.util.FormUtils;

public class Loopsf implements Fun{

	private final static String NAME = "loopsf";
	
	public String getName() {
		return NAME;
	}

	@SuppressWarnings("unchecked")
	public Value execute(ExpressionContext context, Factor[] factors) {
		FormExpContext fcontext = (FormExpContext)context;
		FunHelper.checkArgumentSize(context.getLocaleContext().getLocale(), NAME, factors, 4);
		Value sfName = factors[0].eval(fcontext);
		factors[1].eval(fcontext);
		loop(fcontext,fcontext.getForm(),sfName.getName(),factors[2]);
		return factors[3].eval(fcontext);
	}

	private void loop(FormExpContext fcontext,Form form, String sfName,Factor bodyFactor){
		String child = null;
		String name = sfName;
		// For "a.b", name becomes "a" and child becomes "b"; for each row of a, the method
		// recurses with "b" against the child form.
		if(name.indexOf(".") > 0){
			name = name.substring(0,name.indexOf("."));
			child = sfName.substring(sfName.indexOf(".")+1);
		}
		List list = (List)FormUtils.getBeanProperty(fcontext.getBean(), name);
		// A null list is treated as having no rows, so the body is not run.
		if(list == null)return;
		Subform sf = form.getSubforms().get(name);
		
		Form chForm = fcontext.getXmlForm().getForms().get(sf.getForm());
		
		Iterator it = list.iterator();
		while(it.hasNext()){
			Object row = it.next();
			Form savedForm = fcontext.getForm();
			Object savedBean = fcontext.getBean();
			// Form and bean point at the row only while the body, or the nested path, runs. The
			// finally block restores them, even if the body throws.
			try{
				fcontext.setForm(chForm);
				fcontext.setBean(row);
				if(child == null){
					bodyFactor.eval(fcontext);
				}
				else{
					loop(fcontext,chForm,child,bodyFactor);
				}
			}
			finally{
				fcontext.setForm(savedForm);
				fcontext.setBean(savedBean);
			}
		}
	}
	
}
