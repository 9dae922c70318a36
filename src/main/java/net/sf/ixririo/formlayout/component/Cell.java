/*
 * Base for grid cells, holding a label, column and row span, mark and style map, with each setter
 * guarded by the optional Modifiability check from Block. Subclasses extend clone(Modifiability)
 * and call this version first, so the common fields and a fresh style map are in place before they
 * replace their own nested objects.
 */
package net.sf.ixririo.formlayout.component;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.util.Modifiability;
import net.sf.ixririo.util.ModifiabilityMap;

public abstract class Cell implements Cloneable,Serializable {
	private static final long serialVersionUID = -6923332620774934547L;
	private String label;
	/**
	 * Spans default to 1, so a cell covers one row and one column; the setters accept any int,
	 * including zero or negative, without checking.
	 */
	private int colspan=1;
	private int rowspan=1;
	private ModifiabilityMap<String,String> style;
	private String mark;
	private Modifiability mod;
	
	
	public Cell(){
		this(null);
	}
	
	public Cell(Modifiability mod){
		this.mod = mod;
		style=new ModifiabilityMap<String, String>(mod,1);
	}
	
	public String getMark() {
		return mark;
	}
	public void setMark(String mark) {
		this.checkModifiable();
		this.mark = mark;
	}
	public int getRowspan() {
		return rowspan;
	}
	public void setRowspan(int rowspan) {
		this.checkModifiable();
		this.rowspan = rowspan;
	}
	public int getColspan() {
		return colspan;
	}
	public void setColspan(int colspan) {
		this.checkModifiable();
		this.colspan = colspan;
	}
	public Map<String, String> getStyle() {
		return style;
	}
	/**
	 * Wraps the given map with this cell's own Modifiability instead of storing the caller's map
	 * object as the field.
	 */
	public void setStyle(Map<String, String> style) {
		this.checkModifiable();
		this.style = new ModifiabilityMap<String, String>(mod,style);
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.checkModifiable();
		this.label = label;
	}
	
	public Object clone(){
		return clone(null);
	}
	public Object clone(Modifiability modifi){
		try {
			Cell cloneObj = (Cell) super.clone();
			cloneObj.label=this.label;
			cloneObj.colspan=this.colspan;
			cloneObj.rowspan=this.rowspan;
			cloneObj.style=new ModifiabilityMap<String, String>(modifi, new HashMap<String, String>(this.style));
			cloneObj.mark = this.mark;
			cloneObj.mod = modifi;
			
			return cloneObj;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
	
	protected Modifiability getModifiability(){
		return mod;
	}
	
	void checkModifiable(){
		Block.checkModifiable(mod);
	}
}
