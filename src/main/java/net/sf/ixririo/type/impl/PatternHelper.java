/*
 * Tests strings against regular expressions through a JavaScript engine from javax.script, so
 * patterns follow JavaScript RegExp rules. Each thread lazily gets its own engine, loaded once
 * with a testRegExp function that caches compiled RegExp objects keyed by pattern text.
 */
package net.sf.ixririo.type.impl;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

public class PatternHelper {
	/**
	 * Holds one Invocable per thread, so no engine is shared between threads; each thread builds
	 * its own on first use.
	 */
	private static ThreadLocal localInvocable = new ThreadLocal();

	public static boolean isMatch(String regexp, String str) throws Exception {
		// The cast relies on the script returning the Boolean result of RegExp.test.
		return (Boolean)getInvocable().invokeFunction("testRegExp", regexp, str);
	}

	private static Invocable getInvocable() throws Exception {

		Invocable inv = (Invocable)localInvocable.get();
		if (inv != null) {
			return inv;
		}

		ScriptEngineManager manager = new ScriptEngineManager();
		ScriptEngine engine = manager.getEngineByName("javascript");
		// Fails with IllegalStateException when the runtime offers no JavaScript engine.
		if (engine == null) {
			throw new IllegalStateException("Missing javax.script.ScriptEngine for JavaScript");
		}
		
		engine.eval("var REG_EXPS={};");
		engine.eval("function testRegExp(exp,str) { var e=null; if(REG_EXPS[exp]){e=REG_EXPS[exp]}else{e=new RegExp(exp);REG_EXPS[exp]=e};print(exp);return e.test(str); }"); //NOSONAR
		
		inv = (Invocable)engine;
		localInvocable.set(inv);
		return inv;
	}
}
