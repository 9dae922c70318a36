/*
 * Supplies the locale context that a layout adapter works under.
 */
package net.sf.ixririo.formlayout.adapter;

import net.sf.ixririo.LocaleContext;

public interface LayoutAdapteContext {

	LocaleContext getLocaleContext();
}
