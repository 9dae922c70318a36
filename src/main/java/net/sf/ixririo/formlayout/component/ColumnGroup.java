/*
 * Column that groups child columns under a label, so column headers can nest to any depth. Its
 * clone walks the children and clones each one with the same Modifiability, so nested groups are
 * copied recursively and the copy shares no column objects with the original.
 */
package net.sf.ixririo.formlayout.component;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.ixririo.util.Modifiability;
import net.sf.ixririo.util.ModifiabilityList;

public class ColumnGroup extends Column {
	private static final long serialVersionUID = -3644005566881406318L;
	private String label;
	private ModifiabilityList<Column> columns;
	
	public ColumnGroup(){
		this(null);
	}
	
	public ColumnGroup(Modifiability mod){
		super(mod);
		this.columns = new ModifiabilityList<Column>(mod, 5);
	}
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.checkModifiable();
		this.label = label;
	}
	public List<Column> getColumns() {
		return columns;
	}
	/**
	 * The given list is wrapped with this group's own Modifiability; the column objects inside it
	 * are kept as they are, not cloned.
	 */
	public void setColumns(List<Column> columns) {
		this.checkModifiable();
		this.columns = new ModifiabilityList<Column>(this.getModifiability(), columns);
	}
	
	public Object clone(){
		return clone(null);
	}
	
	public Object clone(Modifiability modifi){
		ColumnGroup cloneObj = (ColumnGroup) super.clone(modifi);
		cloneObj.label = this.label;
		
		Iterator it = this.columns.iterator();
		List cs =new ArrayList(this.columns.size());
		while(it.hasNext()){
			Column c = (Column)it.next();
			cs.add(c.clone(modifi));
		}
		cloneObj.columns = new ModifiabilityList<Column>(modifi, cs);
		
		return cloneObj;
	}
}
