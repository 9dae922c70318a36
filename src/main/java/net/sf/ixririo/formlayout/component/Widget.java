/*
 * Base widget holding a type string and a string-to-string parameter map, both guarded by
 * Block.checkModifiable against the Modifiability given at construction. The map stays wrapped in
 * a ModifiabilityMap tied to that same Modifiability. clone(Modifiability) copies the entries into
 * a fresh HashMap before wrapping them with the new modifi. As a result, adding or removing
 * parameters on the copy leaves the original's map unchanged.
 */
package net.sf.ixririo.formlayout.component;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.util.Modifiability;
import net.sf.ixririo.util.ModifiabilityMap;

/**
 * 窗体组件的控件基类
 */

public class Widget implements Cloneable, Serializable {
	private static final long serialVersionUID = -1964404674267553455L;
	private String type;
	private Modifiability mod;
	private ModifiabilityMap<String,String> params;
	
	public Widget(){
		this(null);
	}
	
	public Widget(Modifiability mod){
		this.mod = mod;
		this.params = new ModifiabilityMap<String,String>(mod,0);
	}
	
	/**
	 * 获得部件的类型
	 * @return
	 */
	public String getType() {
		return type;
	}
	
	/**
	 * 设置部件类型
	 * @param type
	 */
	public void setType(String type) {
		Block.checkModifiable(this.mod);
		this.type = type;
	}

	/**
	 * 获得部件参数集合
	 * @return
	 */
	public Map<String, String> getParams() {
		return params;
	}

	/**
	 * 设置部件参数集合
	 * @param params
	 */
	public void setParams(Map<String, String> params) {
		Block.checkModifiable(this.mod);
		this.params = new ModifiabilityMap<String,String>(this.mod,params);
	}

	@Override
	public Object clone(){
		return this.clone(null);
	}
	
	public Object clone(Modifiability modifi){
		try{
			Widget cloneObj = (Widget)super.clone();
			cloneObj.type = type;
			cloneObj.params = new ModifiabilityMap<String,String>(modifi,new HashMap<String,String>(params));
			// mod is replaced here because super.clone() copied the original's value into the new
			// object.
			cloneObj.mod = modifi;
			return cloneObj;
		}catch(CloneNotSupportedException e){
			throw new IllegalStateException(e);
		}		
	}	
}
