package net.sf.ixririo.data;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.expression.fun.FunctionProvider;
import net.sf.ixririo.type.BaseTypeProvider;

/**
 * What a DataFormat needs while writing.
 */
public interface DataFormatContext {

	public LocaleContext getLocaleContext();

	public BaseTypeProvider getBaseTypeProvider();

	public FunctionProvider getFunctionProvider();

	/**
	 * Renders an attachment into the given class, or returns null if it cannot.
	 * @param contentType  null for the default
	 */
	public <T> T formatAttachment(String contentType, Object attachment, Class<T> resultType);
}
