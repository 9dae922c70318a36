/*
 * Base for table columns, holding a width and style map under the optional Modifiability check
 * from Block. clone(Modifiability) copies the style entries into a fresh map and sets the copy's
 * Modifiability, and subclasses call it first before cloning their own nested parts.
 */
package net.sf.ixririo.formlayout.component;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.util.Modifiability;
import net.sf.ixririo.util.ModifiabilityMap;

public abstract class Column implements Cloneable,Serializable {
	private static final long serialVersionUID = -1172026857990655683L;
	/**
	 * Width starts at 0, and setWidth accepts any int without a range check.
	 */
	private int width=0;
	private ModifiabilityMap<String, String> style;
	private Modifiability mod;
	
	public Column(){
		this(null);
	}
	public Column(Modifiability mod){
		this.mod = mod;
		this.style = new ModifiabilityMap<String, String>(mod,1);
	}
	
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.checkModifiable();
		this.width = width;
	}
	public Map<String, String> getStyle() {
		return style;
	}
	public void setStyle(Map<String, String> style) {
		this.checkModifiable();
		this.style = new ModifiabilityMap<String, String>(mod,style);
	}
	
	/**
	 * Passes null, so the copy carries no Modifiability and its setters never throw.
	 */
	public Object clone(){
		return clone(null);
	}
	public Object clone(Modifiability modifi){
		try {
			Column cloneObj = (Column) super.clone();
			cloneObj.width=this.width;
			cloneObj.style=new ModifiabilityMap<String, String>(modifi,new HashMap<String, String>(this.style));
			cloneObj.mod=modifi;
			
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
