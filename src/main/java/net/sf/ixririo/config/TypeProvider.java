/*
 * Declares the lookup that returns a TypeDefinition by name for a locale context.
 */
package net.sf.ixririo.config;

import net.sf.ixririo.LocaleContext;

public interface TypeProvider {
    public TypeDefinition getType(LocaleContext locale, String name);
}
