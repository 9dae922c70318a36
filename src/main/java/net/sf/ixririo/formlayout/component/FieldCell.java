/*
 * Cell that adds a field name and a widget to the common cell data, with each setter guarded by
 * the inherited Modifiability check.
 */
package net.sf.ixririo.formlayout.component;

import net.sf.ixririo.util.Modifiability;

public class FieldCell extends Cell {
	private static final long serialVersionUID = -5981874375861234504L;
	private String name;
	private Widget widget;
	
	public FieldCell(){
		this(null);
	}
	
	public FieldCell(Modifiability mod){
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
		FieldCell cloneObj = (FieldCell) super.clone(modifi);
		cloneObj.name= this.name;
		// When the widget is null, the shallow copy already holds null; otherwise the shared
		// reference is swapped for a clone under the same Modifiability.
		if(this.widget!=null){
			cloneObj.widget = (Widget)this.widget.clone(modifi);
		}
		
		return cloneObj;
	}
}
