/*
 * Cell that adds a name and a widget, with the same setter checks and cloning pattern as
 * FieldCell.
 */
package net.sf.ixririo.formlayout.component;

import net.sf.ixririo.util.Modifiability;

public class SubformCell extends Cell {
	private static final long serialVersionUID = 930977540178292332L;
	private String name;
	private Widget widget;
	
	public SubformCell(){
		this(null);
	}
	
	public SubformCell(Modifiability mod){
		super(mod);
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.checkModifiable();
		this.name = name;
	}
	public Widget getWidget() {
		return widget;
	}
	public void setWidget(Widget widget) {
		this.checkModifiable();
		this.widget = widget;
	}
	
	public Object clone(){
		return clone(null);
	}
	
	public Object clone(Modifiability modifi){
		SubformCell cloneObj = (SubformCell) super.clone(modifi);
		cloneObj.name = this.name;
		// super.clone leaves the widget reference shared; swapping in a clone under the same
		// Modifiability keeps the copy apart from the original's widget, and null stays null.
		if(this.widget!=null){
			cloneObj.widget = (Widget) this.widget.clone(modifi);
		}
		
		return cloneObj;
	}
}
