/*
 * One row of a vertical box, made of a hidden setting kept as a string and the block it contains.
 */
package net.sf.ixririo.formlayout.config;

public class VBoxRowDefinition implements Cloneable{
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
	
	public Object clone(){
		// Cloning needs a non-null block; CloneNotSupportedException cannot occur because the
		// class implements Cloneable, so it is wrapped unchecked.
		try{
			VBoxRowDefinition cloneObj = (VBoxRowDefinition)super.clone();
			
			cloneObj.hidden = this.hidden;
			cloneObj.block = (BlockDefinition)this.block.clone();
			
			return cloneObj;
		}catch(CloneNotSupportedException e){
			throw new IllegalStateException(e);
		}
	}
}
