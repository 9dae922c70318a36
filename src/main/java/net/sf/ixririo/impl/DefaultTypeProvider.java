/*
 * Keeps type definitions by name, loaded from XML config resources or given as instances. getType
 * answers from this map first, then from the child providers in order. The set methods clear the
 * map before adding, while the add methods merge, and a later type with the same name replaces the
 * earlier one. Only the types are taken from parsed files; their forms are not kept.
 */
package net.sf.ixririo.impl;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.config.ConfigurationFactory;
import net.sf.ixririo.config.TypeDefinition;
import net.sf.ixririo.config.TypeProvider;
import net.sf.ixririo.util.FormUtils;

import org.xml.sax.InputSource;

/**
 * DefaultTypeProvider
 * 
 *
 */
public class DefaultTypeProvider implements TypeProvider {

	private ConfigurationFactory configurationFactory = new ConfigurationFactory();

	/**
	 * A plain HashMap with no locking, keyed by type name.
	 */
	private Map _types = new HashMap();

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
	public void setTypeFiles(List fileNames) {
		_types.clear();
		addTypeFiles(fileNames);
	}

	public void addTypeFiles(List fileNames) {
		// Keeps the current resource name so a wrapped exception can report which file failed.
		String name = "";
		try {
			for (Iterator it = fileNames.iterator(); it.hasNext();) {
				name = (String) it.next();
				// try-with-resources closes each stream even when parsing throws.
				try (InputStream in = FormUtils.loadResource(name)) {
					Map types = configurationFactory.parseConfig(new InputSource(in)).getTypes();
					_types.putAll(types);
				}
			}
		} catch (XMLFormException ex) {
			// An XMLFormException passes through unchanged, and anything else is wrapped with the
			// resource name. Files read before the failure stay registered.
			throw ex;
		} catch (Exception e) {
			throw new XMLFormException("s.config.resource", name + " " + e.getLocalizedMessage(), e);
		}
	}

	public void setTypeInstances(List types) {
		_types.clear();
		addTypeInstances(types);
	}

	public void addTypeInstances(List types) {
		for (Iterator it = types.iterator(); it.hasNext();) {
			TypeDefinition type = (TypeDefinition) it.next();
			_types.put(type.getName(), type);
		}
	}

	/**
	 * The first child that returns a non-null type wins.
	 */
	public TypeDefinition getType(LocaleContext localeContext, String name) {
		TypeDefinition type = (TypeDefinition) _types.get(name);
		if (type != null) {
			return type;
		}
		List child = getChildProviders();
		if (child != null) {
			for (Iterator it = child.iterator(); it.hasNext();) {
				TypeProvider provider = (TypeProvider) it.next();
				type = provider.getType(localeContext, name);
				if (type != null) {
					break;
				}
			}
		}

		// When no provider has the type, the own map is read a second time. The result is null if
		// it is still missing.
		if (type == null) {
			return (TypeDefinition) _types.get(name);
		}
		return type;
	}

}
