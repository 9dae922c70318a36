/*
 * One entry of a flow layout: a hidden-condition string and the block it holds.
 */
package net.sf.ixririo.formlayout.config;

public class FlowItemDefinition implements Cloneable{
	private String hidden;
	private BlockDefinition block;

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
			FlowItemDefinition cloneObj = (FlowItemDefinition)super.clone();
			cloneObj.hidden = this.hidden;
			// No null check is made here, so block must be set before clone() is called.
			cloneObj.block = (BlockDefinition)this.block.clone();
			return cloneObj;
		}catch(CloneNotSupportedException e){
			throw new IllegalStateException(e);
		}
		
	}
}
