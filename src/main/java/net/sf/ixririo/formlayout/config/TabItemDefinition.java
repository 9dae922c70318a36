/*
 * One tab, made of localized label texts plus a content block, both deep-copied by clone.
 */
package net.sf.ixririo.formlayout.config;

import net.sf.ixririo.util.I18NTexts;

public class TabItemDefinition implements Cloneable{
	
	private I18NTexts label;
	
	private BlockDefinition block;
	
	public TabItemDefinition(){
		this.label = new I18NTexts();
	}

	public I18NTexts getLabel() {
		return label;
	}

	public void setLabel(I18NTexts label) {
		this.label = label;
	}

	public BlockDefinition getBlock() {
		return block;
	}

	public void setBlock(BlockDefinition block) {
		this.block = block;
	}
	
	public Object clone(){
		// CloneNotSupportedException cannot occur because the class implements Cloneable, so it is
		// rethrown unchecked; the block must be non-null or clone throws NullPointerException.
		try{
			TabItemDefinition cloneObj = (TabItemDefinition)super.clone();
			
			cloneObj.label = (I18NTexts)this.label.clone();
			cloneObj.block = (BlockDefinition)this.block.clone();
			return cloneObj;
		}catch(CloneNotSupportedException e){
			throw new IllegalStateException(e);
		}
	}

}
