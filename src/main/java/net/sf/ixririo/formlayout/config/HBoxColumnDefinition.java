/*
 * One column of a horizontal box: a hidden-condition string and the block it holds.
 */
package net.sf.ixririo.formlayout.config;

/**
 * 横向盒列的配置定义
 */

public class HBoxColumnDefinition implements Cloneable{
	private String hidden;
	private BlockDefinition block;
	
	public HBoxColumnDefinition(){
	}
	
	public String getHidden() {
		return hidden;
	}

	public void setHidden(String hidden) {
		this.hidden = hidden;
	}

	public BlockDefinition getBlock() {
		return block;
	}

	public void setBlock(BlockDefinition block) {
		this.block = block;
	}
	
	@Override
	public Object clone(){
		try{
			HBoxColumnDefinition cloneObj = (HBoxColumnDefinition)super.clone();
			cloneObj.hidden = this.hidden;
			// The block is cloned without a null check, so it must be set before clone() is
			// called.
			cloneObj.block = (BlockDefinition)this.block.clone();
			return cloneObj;
		}catch(CloneNotSupportedException e){
			throw new IllegalStateException(e);
		}
		
	}
}
