/*
 * A registry of form and type definitions, filled from XML config files, annotated classes,
 * shorthand expressions or ready-made instances. Lookups fall back to child providers in list
 * order. Every add path runs under parseLock, so parsing and merging happen one at a time. Reads
 * take no lock and rely on the synchronized maps. getForm(Class) parses the class annotations on
 * its first miss and then looks up the form again. A later definition with the same name replaces
 * the earlier one.
 */
package net.sf.ixririo.impl;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.config.ConfigParseResult;
import net.sf.ixririo.config.ConfigurationFactory;
import net.sf.ixririo.config.ConfigurationProvider;
import net.sf.ixririo.config.FormDefinition;
import net.sf.ixririo.config.TypeDefinition;
import net.sf.ixririo.config.annotation.FormFactory;
import net.sf.ixririo.util.FormUtils;

import org.xml.sax.InputSource;

/**
 * DefaultConfigurationProvider
 */
public class DefaultConfigurationProvider implements ConfigurationProvider {

	/**
	 * Taken by each add method. The lookups take it only when getForm(Class) falls through to
	 * addAnnotatedClass.
	 */
	private Lock parseLock = new ReentrantLock();

	private ConfigurationFactory configurationFactory = new ConfigurationFactory();

	private Map<String, FormDefinition> _forms = Collections.synchronizedMap(new HashMap());

	private Map<String, TypeDefinition> _types = Collections.synchronizedMap(new HashMap());

	/**
	 * Consulted only when the own maps miss, and skipped when it is null.
	 */
	private List<ConfigurationProvider> _childProviders = Collections.emptyList();

	/**
	 * default: !
	 */
	private String shorthandFieldsPrefix = "!";

	/**
	 * @return the configurationFactory
	 */
	public ConfigurationFactory getConfigurationFactory() {
		return configurationFactory;
	}

	/**
	 * @param configurationFactory the configurationFactory to set
	 */
	public void setConfigurationFactory(ConfigurationFactory configurationFactory) {
		this.configurationFactory = configurationFactory;
	}

	/**
	 * @return the childProviders
	 */
	public List<ConfigurationProvider> getChildProviders() {
		return _childProviders;
	}

	/**
	 * @param childProviders the childProviders to set
	 */
	public void setChildProviders(List childProviders) {
		_childProviders = childProviders;
	}

	/**
	 * The lock is held for the whole list. Classes parsed before a failure stay registered.
	 */
	public void addAnnotatedClasses(List<Class> clses) {
		parseLock.lock();
		try {
			for (Iterator<Class> it = clses.iterator(); it.hasNext(); ) {
				doAddAnnotatedClass(it.next());
			}
		} finally {
			parseLock.unlock();
		}

	}

	public void addAnnotatedClass(Class cla) {
		parseLock.lock();
		try {
			doAddAnnotatedClass(cla);
		} finally {
			parseLock.unlock();
		}

	}

	private void doAddAnnotatedClass(Class cla) {
		try {
			// Each class is parsed on its own, as a one-element array, so an error names the class
			// that caused it.
			ConfigParseResult confs = configurationFactory.parseAnnotatedClasses(new Class[]{cla});
			_forms.putAll(confs.getForms());
			_types.putAll(confs.getTypes());
		} catch (XMLFormException ex) {
			throw ex;
		} catch (Exception e) {
			// Exceptions other than XMLFormException are wrapped with the class name added to the
			// message.
			throw new XMLFormException("s.config.resource", cla.getName() + " " + e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Builds a new form from the fields parsed out of the expression, replacing any form with the
	 * same name.
	 */
	public void addShorthandForm(String formName, String expression) {
		parseLock.lock();
		try {

			FormDefinition form = new FormDefinition();
			form.setName(formName);
			form.getFields().putAll(configurationFactory.parseShorthandFields(expression));
			_forms.put(formName, form);
		} finally {
			parseLock.unlock();
		}

	}

	/**
	 * @param fileNames the fileNames to add
	 */
	public void addConfigFiles(List<String> fileNames) {
		// The lock is taken before the try, so the finally only ever unlocks a lock that is held.
		parseLock.lock();
		String name = "";
		try {
			for (Iterator<String> it = fileNames.iterator(); it.hasNext(); ) {
				name = it.next();
				// try-with-resources closes each stream even when parsing throws.
				try (InputStream in = FormUtils.loadResource(name)) {
					ConfigParseResult confs = configurationFactory.parseConfig(new InputSource(in));
					_forms.putAll(confs.getForms());
					_types.putAll(confs.getTypes());
				}
			}
		} catch (XMLFormException ex) {
			throw ex;
		} catch (Exception e) {
			throw new XMLFormException("s.config.resource", name + " " + e.getLocalizedMessage(), e);
		} finally {
			parseLock.unlock();
		}
	}

	public void addTypeInstances(List<TypeDefinition> types) {
		parseLock.lock();
		try {
			for (Iterator<TypeDefinition> it = types.iterator(); it.hasNext(); ) {
				TypeDefinition type = it.next();
				_types.put(type.getName(), type);
			}
		} finally {
			parseLock.unlock();
		}

	}

	public void addFormInstances(List<FormDefinition> formDefinitions) {
		parseLock.lock();
		try {
			for (Iterator<FormDefinition> it = formDefinitions.iterator(); it.hasNext(); ) {
				FormDefinition form = it.next();
				_forms.put(form.getName(), form);
			}
		} finally {
			parseLock.unlock();
		}
	}

	/**
	 * Checks the own map first, then the children in order, and the first non-null result wins.
	 */
	public TypeDefinition getType(LocaleContext localeContext, String name) {
		TypeDefinition type = _types.get(name);
		if (type != null) {
			return type;
		}
		List child = getChildProviders();
		if (child != null) {
			for (Iterator it = child.iterator(); it.hasNext(); ) {
				ConfigurationProvider provider = (ConfigurationProvider) it.next();
				type = provider.getType(localeContext, name);
				if (type != null) {
					break;
				}
			}
		}

		// When nothing matched, the own map is read again, which picks up a type added by another
		// thread after the first check. Otherwise the result is null.
		if (type == null) {
			return _types.get(name);
		}
		return type;
	}

	/**
	 * The form name comes from the class. On a miss, the class annotations are parsed under the
	 * lock and the lookup is retried. The result can still be null if parsing gives no form with
	 * that name.
	 */
	public FormDefinition getForm(LocaleContext localeContext, Class clazz) {
		String formName = FormFactory.parseFormName(clazz);
		FormDefinition definition = getForm(localeContext, formName);
		if (definition != null) {
			return definition;
		}
		addAnnotatedClass(clazz);
		return getForm(localeContext, formName);
	}

	/**
	 * Checks the own map first, then the children in order. The result is null when none of them
	 * has the form.
	 */
	public FormDefinition getForm(LocaleContext localeContext, String formName) {
		FormDefinition form = _forms.get(formName);
		if (form != null) {
			return form;
		}

		List<ConfigurationProvider> child = getChildProviders();
		if (child != null) {
			for (Iterator<ConfigurationProvider> it = child.iterator(); it.hasNext(); ) {
				ConfigurationProvider provider = it.next();
				form = provider.getForm(localeContext, formName);
				if (form != null) {
					break;
				}
			}
		}

		return form;
	}

}
