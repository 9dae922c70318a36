/*
 * A column definition holding a name, an optional widget and localized label texts; clone
 * deep-copies the label and widget so the copy can be edited on its own.
 */
package net.sf.ixririo.formlayout.config;

import net.sf.ixririo.util.I18NTexts;

public class SubformColumnDefinition extends ColumnDefinition{

	private String name;
	private WidgetDefinition widget;
	
	private I18NTexts label;
	
	public SubformColumnDefinition(){
		// The label starts non-null because clone calls label.clone() without a check, so
		// setLabel(null) would make cloning fail.
		this.label = new I18NTexts();
	}
	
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

	public I18NTexts getLabel() {
		return label;
	}

	public void setLabel(I18NTexts label) {
		this.label = label;
	}
	
	public Object clone(){
		SubformColumnDefinition cloneObj = (SubformColumnDefinition)super.clone();
		
		cloneObj.name = this.name;
		cloneObj.label = (I18NTexts)this.label.clone();
				
		if(this.widget != null){
			cloneObj.widget = (WidgetDefinition)this.widget.clone();
		}
		
		return cloneObj;
					
	}
	
}
