/*
 * Flow layout definition with horizontal and vertical gaps, both 0 by default, and an ordered list
 * of FlowItemDefinition entries.
 */
package net.sf.ixririo.formlayout.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FlowDefinition extends BlockDefinition {
	private short hgap = 0; //水平间隙
	private short vgap = 0; //垂直间隙

	private List<FlowItemDefinition> items = new ArrayList<FlowItemDefinition>(1);

	public short getHGap() {
		return hgap;
	}

	public void setHGap(short hgap) {
		this.hgap = hgap;
	}

	public short getVGap() {
		return vgap;
	}

	public void setVGap(short vgap) {
		this.vgap = vgap;
	}

	public List<FlowItemDefinition> getItems() {
		return items;
	}

	public void setItems(List<FlowItemDefinition> items) {
		this.items = items;
	}
	
	@Override
	public Object clone(){
		FlowDefinition cloneObj = (FlowDefinition)super.clone(); 
		cloneObj.hgap = this.hgap;
		cloneObj.vgap = this.vgap;
		// A new list is filled with a clone of each item, so the copy shares no items or blocks
		// with the original. Every item needs a block, because FlowItemDefinition clones it
		// unchecked.
		Iterator it = this.items.iterator();
		List bs = new ArrayList(this.items.size());
		while(it.hasNext()){
			FlowItemDefinition b = (FlowItemDefinition)it.next();
			bs.add(b.clone());
		}
		cloneObj.items = bs;
		return cloneObj;
	}
}
