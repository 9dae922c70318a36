/*
 * Bundles the base type provider and the list of definition setters that the form and type parsers
 * need besides their source; it only holds the two references and hands them out as set.
 */
package net.sf.ixririo.config;

import java.util.ArrayList;
import java.util.List;

import net.sf.ixririo.type.BaseTypeProvider;

/**
 * What the form and type parsers need besides the source: the base types and the definition
 * setters.
 */
public class FactoryProperty {
	private BaseTypeProvider baseTypeProvider;

	private List<DefinitionSetter> definitionSetters = new ArrayList<DefinitionSetter>();

	public FactoryProperty() {
	}

	/**
	 * The list is stored by reference, so later changes by the caller show through, and a null
	 * here replaces the default empty list.
	 */
	public FactoryProperty(BaseTypeProvider baseTypeProvider, List<DefinitionSetter> definitionSetters) {
		this.baseTypeProvider = baseTypeProvider;
		this.definitionSetters = definitionSetters;
	}

	public BaseTypeProvider getBaseTypeProvider() {
		return baseTypeProvider;
	}

	public void setBaseTypeProvider(BaseTypeProvider baseTypeProvider) {
		this.baseTypeProvider = baseTypeProvider;
	}

	public List<DefinitionSetter> getDefinitionSetters() {
		return definitionSetters;
	}

	public void setDefinitionSetters(List<DefinitionSetter> definitionSetters) {
		this.definitionSetters = definitionSetters;
	}
}
