/*
 * One slot of a vertical box, pairing a hidden-condition string with the Block it shows. Both
 * setters run Block.checkModifiable against the Modifiability held in mod. clone(Modifiability)
 * copies the row and clones the nested block with the same modifi. It then stores modifi as the
 * copy's mod, so the row and its block are checked against one setting.
 */
package net.sf.ixririo.formlayout.component;

import java.io.Serializable;

import net.sf.ixririo.util.Modifiability;

/**
 * 纵向盒的搁放行对象
 */
public class VBoxRow implements Cloneable, Serializable {
	private static final long serialVersionUID = -6818091820309131049L;
	private String hidden;
	private Block block;	
	private Modifiability mod;
	
	public VBoxRow(){
		this(null);
	}
	
	public VBoxRow(Modifiability mod){
		this.mod = mod;
	}
	
	/**
	 * 获得隐藏条件
	 * @return
	 */
	public String getHidden() {
		return hidden;
	}
	
	/**
	 * 设置隐藏条件
	 * @param hidden
	 */
	public void setHidden(String hidden) {
		Block.checkModifiable(this.mod);
		this.hidden = hidden;
	}
	
	/**
	 * 获得区块
	 * @return
	 */
	public Block getBlock() {
		return block;
	}
	
	/**
	 * 设置区块
	 * @param block
	 */
	public void setBlock(Block block) {
		Block.checkModifiable(this.mod);
		this.block = block;
	}

	@Override
	public Object clone(){
		return this.clone(null);
	}
	
	public Object clone(Modifiability modifi){
		try{
			VBoxRow cloneObj = (VBoxRow)super.clone();
			cloneObj.hidden = this.hidden;
			// A null block stays null. The nested block also receives modifi.
			cloneObj.block = this.block == null ? null : (Block)this.block.clone(modifi);
			cloneObj.mod = modifi;
			return cloneObj;
		}catch(CloneNotSupportedException e){
			// The class implements Cloneable, so super.clone() is not expected to throw here.
			throw new IllegalStateException(e);
		}
	}
	
}
