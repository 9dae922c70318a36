/*
 * Pairs one block with a style map under the same optional Modifiability check as Block. Its clone
 * copies the style entries and deep-clones the block with the same Modifiability, so the copy
 * shares neither map nor block with the original.
 */
package net.sf.ixririo.formlayout.component;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.util.Modifiability;
import net.sf.ixririo.util.ModifiabilityMap;

public class BorderRegion implements Cloneable,Serializable {
	private static final long serialVersionUID = 6419586340317025956L;
	private Modifiability mod;
	private Block block;
	private ModifiabilityMap<String,String> style;
	
	public BorderRegion(){
		this(null);
	}
	
	public BorderRegion(Modifiability mod){
		this.mod=mod;
		style=new ModifiabilityMap<String, String>(mod,1);
	}
	
	public Map<String, String> getStyle() {
		return style;
	}
	public void setStyle(Map<String, String> style) {
		this.checkModifiable();
		this.style = new ModifiabilityMap<String, String>(mod,style);
	}
	public Block getBlock() {
		return block;
	}
	/**
	 * Stores the given block reference as is; it is neither cloned nor rewrapped.
	 */
	public void setBlock(Block block) {
		this.checkModifiable();
		this.block = block;
	}
	
	public Object clone(){
		return clone(null);
	}
	public Object clone(Modifiability modifi){
		try {
			BorderRegion cloneObj = (BorderRegion) super.clone();
			cloneObj.style = new ModifiabilityMap<String, String>(modifi,
					new HashMap<String, String>(this.style));
			// A null block stays null; otherwise the reference shared by the shallow copy is
			// replaced by an independent clone.
			cloneObj.block = this.block == null ? null : (Block) this.block.clone(modifi);
			cloneObj.mod =modifi;
			
			return cloneObj;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
	
	void checkModifiable(){
		Block.checkModifiable(mod);
	}
}
