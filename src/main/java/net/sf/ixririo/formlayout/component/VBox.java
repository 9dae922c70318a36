/*
 * Vertical box block that keeps a gap and an ordered list of VBoxRow entries. The rows are held in
 * a ModifiabilityList built from the Modifiability the block was constructed or cloned with.
 * clone(Modifiability) rebuilds that list from per-row clones, so the copy, its rows and their
 * blocks all take the new modifi.
 */
package net.sf.ixririo.formlayout.component;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.ixririo.util.Modifiability;
import net.sf.ixririo.util.ModifiabilityList;

/**
 * 纵向盒容器
 */

public class VBox extends Block {
	private static final long serialVersionUID = 8460280919867855094L;	
	private short gap = 0;
	private ModifiabilityList<VBoxRow> rows;
	
	public VBox(){
		this(null);
	}
	
	public VBox(Modifiability mod){
		super(mod);
		this.rows = new ModifiabilityList<VBoxRow>(mod,1);		
	}
	
	/**
	 * 获得纵向间隙
	 * @return
	 */
	public short getGap() {
		return gap;
	}

	/**
	 * 设置纵向间隙
	 * @param gap
	 */
	public void setGap(short gap) {
		this.checkModifiable();
		this.gap = gap;
	}

	/**
	 * 得到搁放在盒中的行对象列表
	 * @return
	 */
	public List<VBoxRow> getRows() {
		return rows;
	}

	/**
	 * 设置搁放在盒中的行对象列表
	 * @param rows
	 */
	public void setRows(List<VBoxRow> rows) {
		this.checkModifiable();		
		// The new wrapper takes this block's own current Modifiability, whatever list the caller
		// passes in.
		this.rows = new ModifiabilityList<VBoxRow>(this.getModifiability(),rows);
	}

	@Override
	public Object clone(){
		return this.clone(null);
	}		
	@Override
	public Object clone(Modifiability modifi){
		VBox cloneObj = (VBox)super.clone(modifi);
		cloneObj.gap = this.gap;
		Iterator it = this.rows.iterator();
		List bs = new ArrayList(this.rows.size());
		while(it.hasNext()){
			VBoxRow b = (VBoxRow)it.next();
			// Each row clone also passes modifi on to the row's nested block.
			bs.add(b.clone(modifi));
		}
		cloneObj.rows = new ModifiabilityList(modifi,bs);		
		return cloneObj;		
	}		
}
