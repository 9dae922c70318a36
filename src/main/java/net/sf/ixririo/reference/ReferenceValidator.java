/*
 * Validates a list of references under a given locale context.
 */
package net.sf.ixririo.reference;

import java.util.List;

import net.sf.ixririo.LocaleContext;

public interface ReferenceValidator {
	public void validate(LocaleContext localeContext, List references);
}
