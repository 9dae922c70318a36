/*
 * Cell that nests a whole block, so one grid cell can hold another block.
 */
package net.sf.ixririo.formlayout.component;

import net.sf.ixririo.util.Modifiability;

public class CellGroup extends Cell {
	private static final long serialVersionUID = -945667631467394093L;
	private Block block;
	
	public CellGroup(){
		this(null);
	}
	
	public CellGroup(Modifiability mod){
		super(mod);
	}
	
	public Block getBlock() {
		return block;
	}
	public void setBlock(Block block) {
		this.checkModifiable();
		this.block = block;
	}
	
	public Object clone(){
		return clone(null);
	}
	public Object clone(Modifiability modifi){
		CellGroup cloneObj = (CellGroup) super.clone(modifi);
		// super.clone only copies the block reference; replacing it with a clone under the same
		// Modifiability keeps the copy independent, and null stays null.
		cloneObj.block = this.block == null ? null : (Block)this.block.clone(modifi);
		
		return cloneObj;
	}
}
