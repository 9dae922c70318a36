/*
 * Adapts the static BaseTypes registry to the BaseTypeProvider interface, passing every lookup to
 * the matching BaseTypes method.
 */
package net.sf.ixririo.impl;

import java.util.Map;

import net.sf.ixririo.config.TypeDefinition;
import net.sf.ixririo.type.BaseTypeProvider;
import net.sf.ixririo.type.BaseTypes;
import net.sf.ixririo.type.IType;

public class DefaultBaseTypeProvider implements BaseTypeProvider {

	private String[] names;

	/**
	 * The type names are copied once here. Types that BaseTypes gains later do not show up, and
	 * the order follows the map's key set.
	 */
	public DefaultBaseTypeProvider() {
		Map ts = BaseTypes.getTypes();
		names = (String[]) ts.keySet().toArray(new String[ts.size()]);
	}

	public TypeDefinition ceateTypeDefinition(String name) {
		return BaseTypes.ceateTypeDefinition(name);
	}

	/**
	 * Returns the stored array itself, so every caller sees the same instance.
	 */
	public String[] getTypeNames() {
		return names;
	}

	public IType getTypeByName(String name) {
		return BaseTypes.getTypeByName(name);
	}

	public IType getTypeByClass(String className) {
		return BaseTypes.getTypeByClass(className);
	}

	public Class getClassByType(String name) {
		return BaseTypes.getClassByType(name);
	}

}
