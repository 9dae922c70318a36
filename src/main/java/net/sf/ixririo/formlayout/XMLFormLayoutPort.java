/*
 * Lists a form's layout descriptors as an array and returns a built FormLayout for a layout id,
 * per locale context.
 */
package net.sf.ixririo.formlayout;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.formlayout.component.FormLayout;

public interface XMLFormLayoutPort {

	LayoutDescriptor[] getFormLayouts(LocaleContext languageContext, String formId);

	FormLayout getFormLayout(LocaleContext languageContext, String layoutId);
}
