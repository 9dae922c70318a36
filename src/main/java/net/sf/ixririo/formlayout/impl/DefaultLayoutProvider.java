/*
 * Keeps layout definitions, loaded from XML resources or passed in as instances, in two indexes:
 * one keyed by form name and then by layout id, and one keyed by layout id alone. getFormLayouts
 * reads the per-form index to build locale-labelled descriptors, then appends whatever each child
 * provider returns. getFormLayout reads the id index, then asks the child providers in order, and
 * hands back a clone. The set methods clear both indexes before loading, while the add methods
 * merge, and a later layout with the same id replaces the earlier one.
 */
package net.sf.ixririo.formlayout.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.formlayout.LayoutProvider;
import net.sf.ixririo.formlayout.config.FormLayoutDefinition;
import net.sf.ixririo.formlayout.config.FormLayoutFactory;
import net.sf.ixririo.util.FormUtils;

import org.xml.sax.InputSource;

/**
 * DefaultLayoutProvider
 * 
 *
 */
public class DefaultLayoutProvider implements LayoutProvider {

	/**
	 * Child providers are asked only after the own indexes. This starts as an immutable empty
	 * list, and both lookups skip it when it is null.
	 */
	private List _childProviders = Collections.EMPTY_LIST;

	/**
	 * Form name mapped to a map of layout id to definition; only getFormLayouts reads it.
	 */
	private Map _formLayouts = new HashMap();

	/**
	 * Layout id mapped to definition across all forms, read by getFormLayout. If two forms use the
	 * same id, only the later layout can be reached by id.
	 */
	private Map _formIds = new HashMap();

	private FormLayoutFactory _formLayoutFactory = new FormLayoutFactory();

	/**
	 * @return the childProviders
	 */
	public List getChildProviders() {
		return _childProviders;
	}

	/**
	 * @param childProviders the childProviders to set
	 */
	public void setChildProviders(List childProviders) {
		_childProviders = childProviders;
	}

	/**
	 * @param fileNames the fileNames to set
	 */
	public void setFormLayoutFiles(List fileNames) {
		// Both indexes are cleared together so they describe the same set of layouts.
		_formLayouts.clear();
		_formIds.clear();
		addFormLayoutFiles(fileNames);
	}

	public void addFormLayoutFiles(List fileNames) {
		// Keeps the current resource name so a wrapped exception can report which file failed.
		String name = "";
		try {
			for (Iterator it = fileNames.iterator(); it.hasNext();) {
				name = (String) it.next();
				// The keys of the parsed map are ignored; each layout is filed under its own
				// getForm() and getId().
				Map layoutMap = _formLayoutFactory.parseFormLayout(new InputSource(FormUtils.loadResource(name)));
				for (Iterator lit = layoutMap.values().iterator(); lit.hasNext();) {
					FormLayoutDefinition layout = (FormLayoutDefinition) lit.next();
					Map layouts = (Map) _formLayouts.get(layout.getForm());
					if (layouts == null) {
						layouts = new HashMap();
						_formLayouts.put(layout.getForm(), layouts);
					}
					layouts.put(layout.getId(), layout);
					_formIds.put(layout.getId(), layout);
				}

			}
		} catch (XMLFormException ex) {
			// An XMLFormException passes through unchanged, and any other exception is wrapped
			// with the resource name. Files read before the failure stay registered.
			throw ex;
		} catch (Exception e) {
			throw new XMLFormException("s.formlayout.resource", name + " " + e.getLocalizedMessage(), e);
		}
	}

	public void setFormLayoutInstances(List layouts) {
		_formLayouts.clear();
		_formIds.clear();
		addFormLayoutInstances(layouts);
	}

	public void addFormLayoutInstances(List layouts) {
		addFormLayoutInstances(layouts.iterator());
	}

	/**
	 * Uses the same two-index filing as file loading, so layouts from either source are found the
	 * same way.
	 */
	private void addFormLayoutInstances(Iterator lit) {
		while (lit.hasNext()) {
			FormLayoutDefinition layout = (FormLayoutDefinition) lit.next();
			Map layouts = (Map) _formLayouts.get(layout.getForm());
			if (layouts == null) {
				layouts = new HashMap();
				_formLayouts.put(layout.getForm(), layouts);
			}
			layouts.put(layout.getId(), layout);
			_formIds.put(layout.getId(), layout);
		}
	}

	/**
	 * Builds one descriptor per layout of the form, in HashMap iteration order, then adds the
	 * children's descriptors after them. An unknown form gives only the children's results, or an
	 * empty list.
	 */
	public List getFormLayouts(LocaleContext localeContext, String form) {
		List descriptors = new ArrayList();
		if (_formLayouts.containsKey(form)) {
			Map ids = (Map) _formLayouts.get(form);
			Iterator vit = ids.values().iterator();
			while (vit.hasNext()) {
				FormLayoutDefinition lay = (FormLayoutDefinition) vit.next();
				LayoutDescriptorImpl ld = new LayoutDescriptorImpl();
				ld.setId(lay.getId());
				String label = lay.getName().getText(localeContext.getLocale());
				// If the name has no text for the context's locale, the layout id is used as the
				// display name instead.
				if (label != null) {
					ld.setName(label);
				} else {
					ld.setName(lay.getId());
				}

				descriptors.add(ld);
			}
		}
		List child = getChildProviders();
		if (child != null) {
			for (Iterator it = child.iterator(); it.hasNext(); ) {
				LayoutProvider provider = (LayoutProvider) it.next();
				descriptors.addAll(provider.getFormLayouts(localeContext, form));
			}
		}

		return descriptors;
	}

	/**
	 * Any exception from the lookup, including one from a child provider, becomes an
	 * IllegalStateException that carries only the message. If no provider knows the id, the result
	 * is null.
	 */
	public FormLayoutDefinition getFormLayout(LocaleContext localeContext, String id) {
		try {
			return doGetFormLayout(localeContext, id);
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	private FormLayoutDefinition doGetFormLayout(LocaleContext localeContext, String id) {

		FormLayoutDefinition layout = null;
		layout = (FormLayoutDefinition) _formIds.get(id);
		if (layout != null) {
			// Callers get a clone, not the registered instance.
			return (FormLayoutDefinition) layout.clone();
		}

		List child = getChildProviders();
		if (child != null) {
			for (Iterator it = child.iterator(); it.hasNext(); ) {
				LayoutProvider provider = (LayoutProvider) it.next();
				layout = provider.getFormLayout(localeContext, id);
				if (layout != null) {
					// The definition returned by a child is cloned here as well.
					return (FormLayoutDefinition) layout.clone();
				}
			}
		}

		// Reached only when nothing matched, so layout is null at this point.
		return layout;
	}

}
