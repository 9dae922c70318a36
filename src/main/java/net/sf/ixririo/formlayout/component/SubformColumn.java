/*
 * Leaf column that adds a name, label and widget to the width and style kept by Column, matching
 * FieldColumn field for field.
 */
package net.sf.ixririo.formlayout.component;

import net.sf.ixririo.util.Modifiability;

public class SubformColumn extends Column {
	private static final long serialVersionUID = 7800750864100647514L;
	private String name;
	private Widget widget;
	private String label;
	
	public SubformColumn(){
		this(null);
	}
	
	public SubformColumn(Modifiability mod){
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
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.checkModifiable();
		this.label = label;
	}
	
	/**
	 * Passes null, so the copy has no Modifiability and its widget is also cloned with null.
	 */
	public Object clone(){
		return clone(null);
	}
	
	public Object clone(Modifiability modifi){
		SubformColumn cloneObj = (SubformColumn) super.clone(modifi);
		cloneObj.name = this.name;
		cloneObj.label=this.label;
		
		// A null widget stays null from super.clone; otherwise the clone replaces the shared
		// reference.
		if(this.widget!=null){
			cloneObj.widget = (Widget) this.widget.clone(modifi);
		}
		
		return cloneObj;
	}
	
}
