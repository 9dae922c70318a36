/*
 * Exposes the locale, the kind of data source and an expression evaluator that type checks draw
 * on.
 */
package net.sf.ixririo.type;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.data.SourceType;

public interface TypeContext {
	public LocaleContext getLocaleContext();
	public SourceType getSourceType();
	public String evalExpression(String exp);
}
