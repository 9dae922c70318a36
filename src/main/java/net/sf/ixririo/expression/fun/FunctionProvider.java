package net.sf.ixririo.expression.fun;

/**
 * Supplies functions by name, ahead of the built-in ones.
 */
public interface FunctionProvider {

	/**
	 * @param name
	 *            function name
	 * @return the function, or null when the name is unknown here
	 */
	Fun getFunction(String name);
}
