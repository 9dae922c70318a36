/*
 * Flex-box layout definition with four string options named and defaulted after CSS flexbox
 * keywords, plus an ordered list of FlexItemDefinition entries. clone() copies the strings, which
 * are immutable, and builds a new list holding a clone of each item. Reordering or editing items
 * on the copy therefore leaves the original untouched, and each item's clone also clones its
 * block.
 */
package net.sf.ixririo.formlayout.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FlexDefinition extends BlockDefinition {
	private String direction = "row";
	private String wrap = "nowrap";
	private String justify = "flex-start";
	private String align = "stretch";
	/**
	 * Order is kept, and the clone keeps it too because it iterates the list and appends in
	 * sequence.
	 */
	private List<FlexItemDefinition> items = new ArrayList<FlexItemDefinition>(1);
	
	public String getDirection() {
		return direction;
	}
	
	public void setDirection(String direction) {
		this.direction = direction;
	}
	
	public String getWrap() {
		return wrap;
	}
	
	public void setWrap(String wrap) {
		this.wrap = wrap;
	}
	
	public String getJustify() {
		return justify;
	}
	
	public void setJustify(String justify) {
		this.justify = justify;
	}
	
	public String getAlign() {
		return align;
	}
	
	public void setAlign(String align) {
		this.align = align;
	}
	
	public List<FlexItemDefinition> getItems() {
		return items;
	}
	
	public void setItems(List<FlexItemDefinition> items) {
		this.items = items;
	}
	
	@Override
	public Object clone(){
		FlexDefinition cloneObj = (FlexDefinition)super.clone(); 
		cloneObj.direction = this.direction;
		cloneObj.wrap = this.wrap;
		cloneObj.justify = this.justify;
		cloneObj.align = this.align;
		Iterator it = this.items.iterator();
		List bs = new ArrayList(this.items.size());
		while(it.hasNext()){
			FlexItemDefinition b = (FlexItemDefinition)it.next();
			bs.add(b.clone());
		}
		cloneObj.items = bs;
		return cloneObj;
	}
}
