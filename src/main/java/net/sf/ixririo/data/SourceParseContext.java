package net.sf.ixririo.data;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.expression.fun.FunctionProvider;
import net.sf.ixririo.form.XMLForm;
import net.sf.ixririo.type.BaseTypeProvider;

/**
 * What a DataSource needs while parsing: the form (may be null), locale and providers.
 */
public interface SourceParseContext {

	public LocaleContext getLocaleContext();

	public XMLForm getForm();

	public BaseTypeProvider getBaseTypeProvider();

	public FunctionProvider getFunctionProvider();

	public SourceType getSourceType();
}
