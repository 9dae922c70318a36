/*
 * Keeps form definitions by name, loaded from XML config resources or given as instances. getForm
 * answers from this map first, then from the child providers in order. setFormFiles and
 * setFormInstances clear the map before adding, while the add methods merge, and a later form with
 * the same name replaces the earlier one. Only the forms are taken from parsed files; their types
 * are not kept.
 */
package net.sf.ixririo.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.config.ConfigurationFactory;
import net.sf.ixririo.config.FormDefinition;
import net.sf.ixririo.config.FormProvider;
import net.sf.ixririo.util.FormUtils;

import org.xml.sax.InputSource;

/**
 * DefaultFormProvider
 * 
 *
 */
public class DefaultFormProvider implements FormProvider {

	private ConfigurationFactory configurationFactory = new ConfigurationFactory();

	/**
	 * A plain HashMap with no locking, keyed by form name.
	 */
	private Map _forms = new HashMap();

	/**
	 * Starts as an immutable empty list; getForm skips it when it is null.
	 */
	private List _childProviders = Collections.EMPTY_LIST;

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
	public void setFormFiles(List fileNames) {
		_forms.clear();
		addFormFiles(fileNames);
	}

	public void addFormFiles(List fileNames) {
		// Keeps the current resource name so a wrapped exception can report which file failed.
		String name = "";
		try {
			for (Iterator it = fileNames.iterator(); it.hasNext();) {
				name = (String) it.next();
				Map forms = configurationFactory.parseConfig(new InputSource(FormUtils.loadResource(name)))
						.getForms();
				_forms.putAll(forms);
			}
		} catch (XMLFormException ex) {
			// An XMLFormException passes through unchanged, and anything else is wrapped with the
			// resource name. Earlier files stay loaded, and after setFormFiles the previous
			// contents are already gone.
			throw ex;
		} catch (Exception e) {
			throw new XMLFormException("s.config.resource", name + " " + e.getLocalizedMessage(), e);
		}
	}

	public void setFormInstances(List formDefinitions) {
		_forms.clear();
		addFormInstances(formDefinitions);
	}

	public void addFormInstances(List formDefinitions) {
		for (Iterator it = formDefinitions.iterator(); it.hasNext();) {
			FormDefinition form = (FormDefinition) it.next();
			_forms.put(form.getName(), form);
		}
	}

	/**
	 * The first child that returns a non-null form wins. The result is null when nothing matches.
	 */
	public FormDefinition getForm(LocaleContext localeContext, String formName) {
		FormDefinition form = null;
		form = (FormDefinition) _forms.get(formName);
		if (form != null) {
			return form;
		}
		
		List child = getChildProviders();
		if (child != null) {
			for (Iterator it = child.iterator(); it.hasNext();) {
				FormProvider provider = (FormProvider) it.next();
				form = provider.getForm(localeContext, formName);
				if (form != null) {
					break;
				}
			}
		}

		return form;
	}

}
