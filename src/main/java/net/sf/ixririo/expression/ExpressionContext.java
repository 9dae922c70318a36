package net.sf.ixririo.expression;

import net.sf.ixririo.LocaleContext;

/**
 * Expression context for expression execute engine.
 * 
 */
public interface ExpressionContext {

	/**
	 * Get the LocaleContext instance that assigned in context
	 * 
	 * @return the LocaleContext instance in the context
	 */
	LocaleContext getLocaleContext();

	/**
	 * Get a Value with name.
	 * 
	 * @param valueName
	 *            the name for Value finding
	 * @return the Value instance that is found
	 */
	Value getNamedValue(String valueName);

	/**
	 * Execute a function
	 * 
	 * @param funName
	 *            the name of the function
	 * @param factors
	 *            the parameters that need by the function
	 * @return the result Value that function execute
	 */
	Value executeFunction(String funName, Factor[] factors);

	/**
	 * Convert to a Value object
	 * 
	 * @param value
	 *            the instance that will be converted value
	 */
	Value convertToValue(Object value);

	/**
	 * Get temporary value with name.<br/>
	 * Temporary values such as the index of an iterator in some functions.
	 * 
	 * @param valueName
	 *            value name
	 * @return temporary Value
	 */
	Object getAttribute(String valueName);

	/**
	 * Set a temporary values such as the index of an iterator in some
	 * functions.
	 * 
	 * @param valueName
	 *            value name
	 */
	void setAttribute(String valueName, Object value);
}
