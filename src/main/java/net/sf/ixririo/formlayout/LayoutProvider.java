/*
 * Lists the layouts available for a form and loads one layout definition by its id, both resolved
 * against a locale context.
 */
package net.sf.ixririo.formlayout;

import java.util.List;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.formlayout.config.FormLayoutDefinition;

public interface LayoutProvider {

	public static final String SE_LAYOUT_RESOURCE = "s.formlayout.resource";

	List<LayoutDescriptor> getFormLayouts(LocaleContext context, String form);

	FormLayoutDefinition getFormLayout(LocaleContext context, String id);
}
