/*
 * Pairs a form name with one nested block; cloning copies the name and clones the block, so the
 * copy owns its own block tree.
 */
package net.sf.ixririo.formlayout.config;

public class PanelDefinition extends BlockDefinition{
 
	private String form;
	
	private BlockDefinition block;

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public BlockDefinition getBlock() {
		return block;
	}

	public void setBlock(BlockDefinition block) {
		this.block = block;
	}
	
	public Object clone(){
		PanelDefinition cloneObj = (PanelDefinition)super.clone();
		
		cloneObj.form = this.form;
		// The block must be set before cloning, because a null block throws NullPointerException
		// here.
		cloneObj.block = (BlockDefinition)this.block.clone();
		return cloneObj;
	}
	
	
}
