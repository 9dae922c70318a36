/*
 * Adds four string settings to Table, each setter calling the inherited checkModifiable() before
 * it writes. clone() delegates to clone(Modifiability) with null, and the strings are shared with
 * the copy because they are immutable.
 */
package net.sf.ixririo.formlayout.component;

import net.sf.ixririo.util.Modifiability;

public class TreeTable extends Table{
	private static final long serialVersionUID = 7410801689225703368L;
	private String keyfield;
	private String subform;
	private String leaffield;
	private String leafvalue;
	
	public TreeTable(){
		this(null);
	}
	
	public TreeTable(Modifiability mod){
		super(mod);
	}

	public String getKeyfield() {
		return keyfield;
	}

	public void setKeyfield(String keyfield) {
		this.checkModifiable();		
		this.keyfield = keyfield;
	}

	public String getSubform() {
		return subform;
	}

	public void setSubform(String subform) {
		this.checkModifiable();		
		this.subform = subform;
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

	@Override
	public Object clone(){
		return this.clone(null);
	}		
	@Override
	public Object clone(Modifiability modifi){
		TreeTable cloneObj = (TreeTable)super.clone(modifi);
		cloneObj.keyfield = this.keyfield;
		cloneObj.subform = this.subform;
		cloneObj.leaffield = this.leaffield;
		cloneObj.leafvalue = this.leafvalue;
		return cloneObj;
	}	
}
