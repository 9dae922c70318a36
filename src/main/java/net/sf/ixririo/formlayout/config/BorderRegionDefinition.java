/*
 * One border region: a map of style pairs and the block placed in it, both copied by clone().
 */
package net.sf.ixririo.formlayout.config;

import java.util.HashMap;
import java.util.Map;

/**
 * 边框区域定义
 */

public class BorderRegionDefinition implements Cloneable{
	private Map<String,String> style = new HashMap<String,String>(1);
	private BlockDefinition block;
	public Map<String, String> getStyle() {
		return this.style;
	}
	public void setStyle(Map<String, String> style) {
		// Stores the given map itself, so later changes the caller makes to it show up here.
		this.style = style;
	}
	public BlockDefinition getBlock() {
		return block;
	}
	public void setBlock(BlockDefinition block) {
		this.block = block;
	}
	
	@Override
	public Object clone() {
		try {
			BorderRegionDefinition cloneObj = (BorderRegionDefinition) super.clone();
			cloneObj.style = new HashMap<String,String>(this.style);
			// block must be set before cloning, since it is cloned without a null check.
			cloneObj.block = (BlockDefinition) this.block.clone();
			return cloneObj;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
