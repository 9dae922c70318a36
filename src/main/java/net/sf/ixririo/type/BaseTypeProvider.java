/*
 * Declares lookups between type names, IType instances, Java classes and class names, plus
 * creation of a named TypeDefinition.
 */
package net.sf.ixririo.type;

import net.sf.ixririo.config.TypeDefinition;

/**
 * 基本类型创建器
 */
public interface BaseTypeProvider {
	public TypeDefinition ceateTypeDefinition(String typeName);
	
	public String[] getTypeNames();
	
	public IType getTypeByName(String typeName);
	
	public IType getTypeByClass(String clsName);
	
	public Class getClassByType(String typeName);
}
