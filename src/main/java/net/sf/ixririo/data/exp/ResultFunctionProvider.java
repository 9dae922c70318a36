/*
 * Function provider offering "value", "loopsf" and "text" from one static map shared by all
 * instances. Any other name goes to the parent provider, and null is returned when there is no
 * parent.
 */
package net.sf.ixririo.data.exp;

import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.expression.fun.Fun;
import net.sf.ixririo.expression.fun.FunctionProvider;

public class ResultFunctionProvider  implements FunctionProvider{

	private static Map funs = new HashMap(3);
	
	static{
		regFormFun(new CurrentValue());
		regFormFun(new Loopsf());
		regFormFun(new Text());
	}
	
	static void regFormFun(Fun fun){
		funs.put(fun.getName(), fun);
	}
	
	FunctionProvider parent;
	
	public ResultFunctionProvider(FunctionProvider parent){
		this.parent = parent;
	}
	
	public Fun getFunction(String name) {
		Fun fun = (Fun)funs.get(name);
		if(fun != null)return fun;
		if(this.parent != null)return this.parent.getFunction(name);
		
		return null;
	}

}
