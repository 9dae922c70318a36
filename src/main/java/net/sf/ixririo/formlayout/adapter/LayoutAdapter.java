/*
 * Turns a FormLayout into an adapted FormLayout under a given context.
 */
package net.sf.ixririo.formlayout.adapter;

import net.sf.ixririo.formlayout.component.FormLayout;

public interface LayoutAdapter {
	FormLayout adapte(LayoutAdapteContext context, FormLayout layout);
}
