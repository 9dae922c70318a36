/*
 * Block that holds an ordered list of columns and a selector string. Its clone first lets Block
 * copy the caption, mark and style, then clones each column with the same Modifiability into a new
 * list, so nested column groups are copied all the way down.
 */
package net.sf.ixririo.formlayout.component;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.ixririo.util.Modifiability;
import net.sf.ixririo.util.ModifiabilityList;

public class Table extends Block {
	private static final long serialVersionUID = -4619391388540364478L;
	private String selector;
	private ModifiabilityList<Column> columns;
	
	public Table(){
		this(null);
	}
	
	public Table(Modifiability mod){
		super(mod);
		
		this.columns = new ModifiabilityList<Column>(mod, 1);
	}
	
	public String getSelector() {
		return selector;
	}
	public void setSelector(String selector) {
		this.checkModifiable();
		this.selector = selector;
	}
	public List<Column> getColumns() {
		return columns;
	}
	/**
	 * Wraps the given list with this table's Modifiability; the Column objects themselves are
	 * kept, not cloned.
	 */
	public void setColumns(List<Column> columns) {
		this.checkModifiable();
		this.columns = new ModifiabilityList<Column>(this.getModifiability(), columns);
	}
	
	public Object clone(){
		return clone(null);
	}
	public Object clone(Modifiability modifi){
		Table cloneObj = (Table) super.clone(modifi);
		cloneObj.selector = this.selector;
		
		Iterator it = this.columns.iterator();
		List cs = new ArrayList(this.columns.size());
		while(it.hasNext()){
			Column c = (Column)it.next();
			cs.add(c.clone(modifi));
		}
		cloneObj.columns = new ModifiabilityList<Column>(modifi, cs);
		
		return cloneObj;
	}
	
}
