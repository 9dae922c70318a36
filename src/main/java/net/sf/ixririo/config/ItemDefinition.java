/*
 * Exposes only the name by which an item is identified.
 */
package net.sf.ixririo.config;

/**
 * 定义表单元数据的枚举项item
 */
public interface ItemDefinition {
	public String getName();

}
