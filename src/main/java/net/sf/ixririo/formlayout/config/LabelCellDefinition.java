/*
 * Extends a cell definition with one string naming what the label is for, exposed as labelFor and
 * copied by reference when cloned.
 */
package net.sf.ixririo.formlayout.config;

public class LabelCellDefinition extends CellDefinition{

	private String _for;

	public String getLabelFor() {
		return _for;
	}

	public void setLabelFor(String name) {
		this._for = name;
	}

	public Object clone(){
		LabelCellDefinition cloneObj = (LabelCellDefinition)super.clone();
		
		cloneObj._for = this._for;
		
		return cloneObj;		
	}		

}
