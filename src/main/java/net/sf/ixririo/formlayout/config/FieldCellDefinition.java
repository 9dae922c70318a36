/*
 * Grid cell bound to a named field with an optional widget definition. clone() shares the
 * immutable name and clones the widget only if it is set, so a cell with no widget copies without
 * error.
 */
package net.sf.ixririo.formlayout.config;

public class FieldCellDefinition extends CellDefinition {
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
	
	@Override
	public Object clone(){
		FieldCellDefinition cloneObj = (FieldCellDefinition)super.clone(); 
		cloneObj.name = this.name;
		if(this.widget != null){
			cloneObj.widget = (WidgetDefinition)this.widget.clone();
		}
		return cloneObj;
	}
}
