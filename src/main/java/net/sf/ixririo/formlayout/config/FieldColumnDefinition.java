/*
 * Table column for a named field, with an optional widget and a localized label that starts as a
 * fresh I18NTexts.
 */
package net.sf.ixririo.formlayout.config;

import net.sf.ixririo.util.I18NTexts;

public class FieldColumnDefinition extends ColumnDefinition {
	private String name;
	private WidgetDefinition widget;
	private I18NTexts label;
	
	public FieldColumnDefinition(){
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
	
	@Override
	public Object clone(){
		FieldColumnDefinition cloneObj = (FieldColumnDefinition)super.clone();
		cloneObj.name = this.name;
		// label is cloned without a null check, so setLabel(null) must not come before clone();
		// widget, unlike label, may be null.
		cloneObj.label = (I18NTexts)this.label.clone();
		if(this.widget != null){
			cloneObj.widget = (WidgetDefinition)this.widget.clone();
		}
		return cloneObj;
	}
}
