/*
 * A grid cell that wraps a nested block. clone() copies the cell through CellDefinition and then
 * clones that block, so the block must be set first.
 */
package net.sf.ixririo.formlayout.config;

/**
 * 单元格组定义
 */
public class CellGroupDefinition extends CellDefinition {
	private BlockDefinition block;

	public BlockDefinition getBlock() {
		return block;
	}

	public void setBlock(BlockDefinition block) {
		this.block = block;
	}

	@Override
	public Object clone(){
		CellGroupDefinition cloneObj = (CellGroupDefinition)super.clone(); 
		cloneObj.block = (BlockDefinition)this.block.clone();
		return cloneObj;
	}	
}
