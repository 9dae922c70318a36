/*
 * Block that adds only a name to the common block data; its clone copies that name after
 * Block.clone has copied the caption, the mark and a fresh style map, and it holds no widget.
 */
package net.sf.ixririo.formlayout.component;

import net.sf.ixririo.util.Modifiability;

public class SubformBlock extends Block {
	private static final long serialVersionUID = -4088726224974399284L;
	private String name;
	
	public SubformBlock(){
		this(null);
	}
	
	public SubformBlock(Modifiability mod){
		super(mod);
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.checkModifiable();
		this.name = name;
	}
	
	public Object clone(){
		return clone(null);
	}
	public Object clone(Modifiability modifi){
		SubformBlock cloneObj = (SubformBlock) super.clone(modifi);
		cloneObj.name = this.name;
		
		return cloneObj;
	}
}
