/*
 * Holds the caption, mark and style map shared by every block, and guards each setter with an
 * optional Modifiability: when it is null no check runs, otherwise a setter throws once
 * isModifiable reports false. Cloning copies the style entries into a fresh HashMap wrapped with
 * the Modifiability passed to clone, so a copy can be frozen or left open independently of its
 * source.
 */
package net.sf.ixririo.formlayout.component;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.util.Modifiability;
import net.sf.ixririo.util.ModifiabilityMap;

public abstract class Block implements Cloneable, Serializable{
	private static final long serialVersionUID = 6489817216524715730L;
	private String caption;
	private String mark;
	private Modifiability mod;
	private ModifiabilityMap<String, String> style;
	
	public Block(){
		this(null);
	}
	
	public Block(Modifiability mod){
		this.mod = mod;
		this.style=new ModifiabilityMap<String, String>(mod,1);
	}
	
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.checkModifiable();
		this.caption = caption;
	}
	public String getMark() {
		return mark;
	}
	public void setMark(String mark) {
		this.checkModifiable();
		this.mark = mark;
	}
	public Map<String, String> getStyle() {
		return style;
	}
	public void setStyle(Map<String, String> style) {
		this.checkModifiable();
		this.style = new ModifiabilityMap<String, String>(mod,style);
	}
	
	/**
	 * Passes null, so the copy has no Modifiability and its setters never throw.
	 */
	public Object clone(){
		return clone(null);
	}
	public Object clone(Modifiability modifi){
		try {
			Block cloneObj = (Block) super.clone();
			cloneObj.mark = this.mark;
			cloneObj.style = new ModifiabilityMap<String, String>(modifi,
					new HashMap<String, String>(this.style));
			cloneObj.caption = this.caption;
			cloneObj.mod =modifi;
			
			return cloneObj;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
	
	Modifiability getModifiability(){
		return mod;
	}
	
	void checkModifiable(){
		checkModifiable(mod);
	}
	
	/**
	 * Also used by the other component classes; the check runs before any field is written, so a
	 * failed setter leaves the object unchanged.
	 */
	static void checkModifiable(Modifiability m){
		if(m==null) return;
		if(!m.isModifiable()){
			throw new UnsupportedOperationException("Unmodifiable object");
		}
	}
}
