/*
 * A form layout made of an id, a localized name and a map of panel definitions, one key of which
 * names the root panel. getRootPanel() looks that key up in the map and returns null when no panel
 * is stored under it. clone() deep-copies the name and every panel.
 */
package net.sf.ixririo.formlayout.config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.ixririo.util.I18NTexts;

/**
 * 一个form配置是针对同一个模型编写的一种窗体布局
 *
 */
public class FormLayoutDefinition implements Cloneable{
	
	private String _id;
	
	private I18NTexts name;

	private String _rootPanel;
	
	private Map<String, PanelDefinition> _formPanels = new HashMap<String, PanelDefinition>(1);
	
	public FormLayoutDefinition() {
		this.name = new I18NTexts();
	}

	public String getId() {
		return _id;
	}
	
	public void setId(String id) {
		_id = id;
	}

	public I18NTexts getName() {
		return name;
	}

	public void setName(I18NTexts name) {
		this.name = name;
	}

	public PanelDefinition getRootPanel(){
		return _formPanels.get(this._rootPanel);
	}
	
	public String getForm() {
		return _rootPanel;
	}

	public void setForm(String form) {
		this._rootPanel = form;
	}

	public Map<String, PanelDefinition> getPanels() {
		return _formPanels;
	}

	public void setPanels(Map<String, PanelDefinition> formPanels) {
		this._formPanels = formPanels;
	}	
	
	@Override
	public Object clone(){
		try{
			FormLayoutDefinition cloneObj = (FormLayoutDefinition)super.clone();
			cloneObj._id = this._id;
			cloneObj.name = (I18NTexts)this.name.clone();
			Map panels = new HashMap();
			Iterator it = this._formPanels.values().iterator();
			while(it.hasNext()){
				PanelDefinition fp = (PanelDefinition)it.next();
				PanelDefinition cfp = (PanelDefinition)fp.clone(); 
				// The clone re-keys each panel by its own getForm() value rather than its original
				// map key, so the copied root lookup only finds the panel where those two agree.
				// If two panels report the same form, only the one met later in iteration remains.
				panels.put(cfp.getForm(),cfp);
			}
			cloneObj._formPanels = panels;
			cloneObj._rootPanel = this._rootPanel;
			return cloneObj;
		}catch(CloneNotSupportedException e){
			throw new IllegalStateException(e);
		}
	}		
}
