/*
 * Holds a vertical box block's gap and ordered rows, and clones it deeply so the copy owns fresh
 * row objects.
 */
package net.sf.ixririo.formlayout.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VBoxDefinition extends BlockDefinition{

	private short gap = 0;
	
	private List<VBoxRowDefinition> rows;
	
	public VBoxDefinition(){
		this.rows = new ArrayList<VBoxRowDefinition>(1);
	}
	
	public short getGap() {
		return gap;
	}

	public void setGap(short gap) {
		this.gap = gap;
	}

	public List<VBoxRowDefinition> getRows() {
		return rows;
	}

	public void setRows(List<VBoxRowDefinition> rows) {
		this.rows = rows;
	}

	public Object clone(){
		VBoxDefinition cloneObj = (VBoxDefinition)super.clone();
		
		cloneObj.gap = gap;
		
		// Each row clone also clones its block, so the whole subtree below this box is copied; a
		// null rows list throws NullPointerException here.
		Iterator it = rows.iterator();
		List clonedRows = new ArrayList(rows.size());
		while(it.hasNext()){
			VBoxRowDefinition row = (VBoxRowDefinition)it.next();
			clonedRows.add(row.clone());
		}
		cloneObj.rows = clonedRows;
		
		return cloneObj;
		
	}
	
}
