/*
 * Names a subform cell and may hold a widget definition; clone copies the name and gives the copy
 * its own widget clone.
 */
package net.sf.ixririo.formlayout.config;

public class SubformCellDefinition extends CellDefinition{

	private String name;
	private WidgetDefinition widget;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public WidgetDefinition getWidget() {
		return widget;
	}
	public void setWidget(WidgetDefinition widget) {
		this.widget = widget;
	}
	
	public Object clone(){
		SubformCellDefinition cloneObj = (SubformCellDefinition)super.clone();
		
		cloneObj.name = this.name;
		// A null widget is allowed and stays null in the copy.
		if(this.widget != null){
			cloneObj.widget = (WidgetDefinition)this.widget.clone();
		}
		
		return cloneObj;				
	}
	
}
