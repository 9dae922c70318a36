package net.sf.ixririo;

import java.util.Locale;

/**
 * Supplies the locale that messages and texts are produced in.
 */
public interface LocaleContext {
	public Locale getLocale();
}
