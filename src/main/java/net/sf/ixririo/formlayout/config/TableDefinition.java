/*
 * Adds a selector string and an ordered list of columns to a block. clone builds on the block
 * clone, which already gives the copy its own caption and style, then swaps the shared column list
 * for a new one holding each column's clone, so adding, removing or restyling columns on a copy
 * leaves the source alone.
 */
package net.sf.ixririo.formlayout.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TableDefinition extends BlockDefinition {
	private String selector;
	private List<ColumnDefinition> columns = new ArrayList<ColumnDefinition>(5);

	public String getSelector() {
		return selector;
	}

	public void setSelector(String selector) {
		this.selector = selector;
	}

	public List<ColumnDefinition> getColumns() {
		return columns;
	}

	public void setColumns(List<ColumnDefinition> columns) {
		this.columns = columns;
	}

	@Override
	public Object clone() {
		TableDefinition cloneObj = (TableDefinition) super.clone();
		cloneObj.selector = this.selector;
		// Each column clones itself into a new list in the same order.
		Iterator it = this.columns.iterator();
		// A null column list makes clone throw, and an empty one gives an empty new list.
		List cs = new ArrayList(this.columns.size());
		while (it.hasNext()) {
			ColumnDefinition c = (ColumnDefinition) it.next();
			cs.add(c.clone());
		}
		cloneObj.columns = cs;
		return cloneObj;
	}
}
