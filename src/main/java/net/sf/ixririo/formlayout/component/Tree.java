/*
 * Holds four string settings on top of Block and carries them through cloning. Every setter calls
 * the inherited checkModifiable() before it assigns, so these fields pass through the same
 * modifiability check as Block's own state. clone() passes a null Modifiability to
 * clone(Modifiability). That method lets the superclass build the copy, then assigns the four
 * strings, which are immutable and can be shared.
 */
package net.sf.ixririo.formlayout.component;

import net.sf.ixririo.util.Modifiability;

public class Tree extends Block{
	private static final long serialVersionUID = 5988717306680844399L;
	private String subform;
	private String keyfield;
	private String leaffield;
	private String leafvalue;
	/**
	 * Delegates to the other constructor with a null Modifiability.
	 */
	public Tree(){
		this(null);
	}
	
	public Tree(Modifiability mod){
		super(mod);
	}
	
	public String getKeyfield() {
		return keyfield;
	}
	public void setKeyfield(String keyfield) {
		this.checkModifiable();
		this.keyfield = keyfield;
	}
	public String getLeaffield() {
		return leaffield;
	}
	public void setLeaffield(String leaffield) {
		this.checkModifiable();		
		this.leaffield = leaffield;
	}
	public String getLeafvalue() {
		return leafvalue;
	}
	public void setLeafvalue(String leafvalue) {
		this.checkModifiable();		
		this.leafvalue = leafvalue;
	}
	public String getSubform() {
		return subform;
	}
	public void setSubform(String subform) {
		this.checkModifiable();	
		this.subform = subform;
	}
	
	@Override
	public Object clone(){
		return this.clone(null);
	}	
	@Override
	public Object clone(Modifiability modifi){
		Tree cloneObj = (Tree)super.clone(modifi);
		cloneObj.keyfield = this.keyfield;
		cloneObj.subform = this.subform;
		cloneObj.leaffield = this.leaffield;
		cloneObj.leafvalue = this.leafvalue;
		return cloneObj;
	}
}
