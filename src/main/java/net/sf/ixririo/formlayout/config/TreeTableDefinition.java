/*
 * A table definition extended with four string settings: key field, subform, leaf field and leaf
 * value. Clone adds them to the copy made by TableDefinition.
 */
package net.sf.ixririo.formlayout.config;

public class TreeTableDefinition extends TableDefinition{
	
	private String keyfield;
	
	private String subform;

	private String leaffield;
 
	private String leafvalue;
	

	public String getKeyfield() {
		return keyfield;
	}

	public void setKeyfield(String keyfield) {
		this.keyfield = keyfield;
	}

	public String getSubform() {
		return subform;
	}

	public void setSubform(String subform) {
		this.subform = subform;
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

	public Object clone(){
		TreeTableDefinition cloneObj = (TreeTableDefinition)super.clone();
		
		// Plain reference copies are enough, since strings are immutable and null values carry
		// over unchanged.
		cloneObj.keyfield = this.keyfield;
		
		cloneObj.subform = this.subform;
		
		cloneObj.leaffield = this.leaffield;
		cloneObj.leafvalue = this.leafvalue;	
		
		
		return cloneObj;
	}
		
}
