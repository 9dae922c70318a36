/*
 * A block definition carrying four string settings: subform, key field, leaf field and leaf value.
 * Clone copies each reference onto the superclass copy, and sharing them is harmless because
 * strings are immutable.
 */
package net.sf.ixririo.formlayout.config;

public class TreeDefinition extends BlockDefinition{
	
	/**
	 * All four fields start null until set, and clone carries nulls over unchanged.
	 */
	private String subform;
	
	private String keyfield;

	private String leaffield;
 
	private String leafvalue;
	
	public String getKeyfield() {
		return keyfield;
	}

	public void setKeyfield(String keyfield) {
		this.keyfield = keyfield;
	}

	public String getLeaffield() {
		return leaffield;
	}

	public void setLeaffield(String leaffield) {
		this.leaffield = leaffield;
	}

	public String getLeafvalue() {
		return leafvalue;
	}

	public void setLeafvalue(String leafvalue) {
		this.leafvalue = leafvalue;
	}

	public String getSubform() {
		return subform;
	}

	public void setSubform(String subform) {
		this.subform = subform;
	}

	public Object clone(){
		TreeDefinition cloneObj = (TreeDefinition)super.clone();
		
		cloneObj.keyfield = this.keyfield;
		
		cloneObj.subform = this.subform;
		
		cloneObj.leaffield = this.leaffield;
		cloneObj.leafvalue = this.leafvalue;	
		
		return cloneObj;		
	}	
}
