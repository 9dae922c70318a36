package net.sf.ixririo.config;

import net.sf.ixririo.LocaleContext;

/**
 * Supplies form and type definitions by name, and forms of annotated classes.
 */
public interface ConfigurationProvider extends FormProvider, TypeProvider {
	/**
	 * The form of an annotated class, named by its @Form name or else the class name.
	 */
	public FormDefinition getForm(LocaleContext localeContext, Class clazz);
}
