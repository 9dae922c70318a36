/*
 * A cell definition with no fields of its own; cloning only returns the superclass copy cast to
 * this type.
 */
package net.sf.ixririo.formlayout.config;

public class SpacerCellDefinition extends CellDefinition{

	public Object clone(){
		SpacerCellDefinition cloneObj = (SpacerCellDefinition)super.clone();
		return cloneObj;		
	}		
}
