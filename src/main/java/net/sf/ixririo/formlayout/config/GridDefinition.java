/*
 * Grid layout definition with a column count, an auto-label flag (true by default), horizontal and
 * vertical gaps, and an ordered list of cells. clone() copies the scalar settings and fills a new
 * list with each cell's own clone. A CellGroupDefinition cell thus gets its nested block copied,
 * and a FieldCellDefinition cell gets its widget copied.
 */
package net.sf.ixririo.formlayout.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 表格布局
 */
public class GridDefinition extends BlockDefinition{
	/**
	 * Starts at 0 until setCols is called, and nothing here checks it against the number of cells.
	 */
	private int cols;
	private boolean autolabel = true;
	private short hgap = 0;
	private short vgap = 0;
	private List<CellDefinition> cells;
	
	public GridDefinition(){
		this.cells = new ArrayList<CellDefinition>(1);
	}
	
	public int getCols() {
		return this.cols;
	}
	public void setCols(int cols) {
		this.cols = cols;
	}
	
	public boolean isAutoLabel() {
		return this.autolabel;
	}
	public void setAutoLabel(boolean autolabel) {
		this.autolabel = autolabel;
	}
	
	public List<CellDefinition> getCells() {
		return this.cells;
	}
	public void setCells(List<CellDefinition> cells) {
		this.cells = cells;
	}

	public short getHGap() {
		return hgap;
	}

	public void setHGap(short hgap) {
		this.hgap = hgap;
	}

	public short getVGap() {
		return vgap;
	}

	public void setVGap(short vgap) {
		this.vgap = vgap;
	}

	@Override
	public Object clone(){
		GridDefinition cloneObj = (GridDefinition)super.clone();
		cloneObj.cols = this.cols;
		cloneObj.autolabel = this.autolabel;
		cloneObj.hgap = this.hgap;
		cloneObj.vgap = this.vgap;
		Iterator it = this.cells.iterator();
		List cs = new ArrayList(this.cells.size());
		while(it.hasNext()){
			CellDefinition c = (CellDefinition)it.next();
			cs.add(c.clone());
		}
		cloneObj.cells = cs;
		return cloneObj;
	}	
}
