/*
 * Holds a horizontal box block's gap and ordered columns, and clones it deeply so the copy's
 * columns can change without affecting the source.
 */
package net.sf.ixririo.formlayout.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HBoxDefinition extends BlockDefinition{

	private short gap = 0;
	
	private List<HBoxColumnDefinition> columns;	
	
	public HBoxDefinition(){
		this.columns = new ArrayList<HBoxColumnDefinition>(1);
	}
	
	public short getGap() {
		return gap;
	}

	public void setGap(short gap) {
		this.gap = gap;
	}

	public List<HBoxColumnDefinition> getColumns() {
		return columns;
	}

	public void setColumns(List<HBoxColumnDefinition> columns) {
		this.columns = columns;
	}

	public Object clone(){
		HBoxDefinition cloneObj = (HBoxDefinition)super.clone();
		
		cloneObj.gap = gap;
		
		// Copies each column in order into a new ArrayList, whatever list type setColumns stored;
		// a null columns list makes this throw NullPointerException.
		Iterator it = this.columns.iterator();
		List clonedColumns = new ArrayList(this.columns.size());
		while(it.hasNext()){
			HBoxColumnDefinition column = (HBoxColumnDefinition)it.next();
			clonedColumns.add(column.clone());
		}
		cloneObj.columns = clonedColumns;
		
		return cloneObj;		
	}	
	
}
