/*
 * Column group holding a localized label and child column definitions, which may themselves be
 * groups.
 */
package net.sf.ixririo.formlayout.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.ixririo.util.I18NTexts;

/**
 * 列组定义
 */
public class ColumnGroupDefinition extends ColumnDefinition {
	private I18NTexts label;
	private List<ColumnDefinition> columns;
	public ColumnGroupDefinition(){
		this.label = new I18NTexts();
		this.columns = new ArrayList<ColumnDefinition>(5);
	}

	public I18NTexts getLabel() {
		return label;
	}

	public void setLabel(I18NTexts label) {
		this.label = label;
	}

	public List<ColumnDefinition> getColumns() {
		return columns;
	}

	public void setColumns(List<ColumnDefinition> columns) {
		this.columns = columns;
	}
	
	@Override
	public Object clone(){
		ColumnGroupDefinition cloneObj = (ColumnGroupDefinition)super.clone();
		cloneObj.label = (I18NTexts)this.label.clone();
		// Each child is cloned through its own clone(), so a group nested inside a group is copied
		// by this same method recursively. For example, a group with two field columns yields a
		// new list of two new FieldColumnDefinition objects.
		Iterator it = this.columns.iterator();
		List cs = new ArrayList(this.columns.size());
		while(it.hasNext()){
			ColumnDefinition c = (ColumnDefinition)it.next();
			cs.add(c.clone());
		}
		cloneObj.columns = cs;
		return cloneObj;
	}
}
