/*
 * Looks up a form definition by name within a locale context.
 */
package net.sf.ixririo.config;

import net.sf.ixririo.LocaleContext;

public interface FormProvider {
	public FormDefinition getForm(LocaleContext localeContext, String name);
}
