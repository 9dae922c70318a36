/*
 * A whole form layout: an id, a name, and panels mapped by name, one of which is the root chosen
 * by the form key. A null Modifiability counts as modifiable, and setModifiable swaps the panels
 * for copies that have none. clone(modifi) rebuilds the panel map from per-panel clones, keyed by
 * each clone's getForm().
 */
package net.sf.ixririo.formlayout.component;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.ixririo.util.Modifiability;

public class FormLayout implements Cloneable, Serializable {

	private static final long serialVersionUID = -5707765435908615014L;

	private String id;

	private String name;

	/**
	 * Key into formPanels that names the root panel; it is read and written through getForm and
	 * setForm.
	 */
	private String rootPanel;

	private Map<String, Panel> formPanels = new HashMap<String, Panel>(1);

	private Modifiability modifiability;

	public FormLayout() {

		this(null);
	}

	public FormLayout(Modifiability modifiability) {
		this.modifiability = modifiability;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Panel getRootPanel() {
		// Returns null when no panel is stored under the root key, or when that key is null.
		return formPanels.get(rootPanel);
	}

	public String getForm() {
		return rootPanel;
	}

	public void setForm(String form) {
		this.rootPanel = form;
	}

	public Map<String, Panel> getPanels() {
		return this.formPanels;
	}

	public void setPanels(Map<String, Panel> formPanels) {

		this.formPanels = formPanels;
	}

	public boolean isModifiable() {

		// Example: a layout built with the no-argument constructor has null here and so reports
		// modifiable.
		return this.modifiability == null || this.modifiability.isModifiable();
	}

	/**
	 * Replaces the panels with copies made with no Modifiability and drops the layout's own; does
	 * nothing when already modifiable or when there are no panels.
	 */
	public void setModifiable() {

		if (isModifiable())
			return;

		// With no panels the layout keeps its Modifiability, so isModifiable still returns false
		// afterwards.
		if (this.formPanels.size() == 0)
			return;

		// Only the cloned panel map is kept; the copy's id, name and root key are discarded, and
		// the old Panel objects are left as they were.
		FormLayout copy = (FormLayout) this.clone();
		this.formPanels = copy.formPanels;
		this.modifiability = null;
	}

	@Override
	public Object clone() {

		return clone(null);
	}

	public Object clone(Modifiability modifi) {

		try {

			FormLayout cloneObj = (FormLayout) super.clone();
			cloneObj.id = this.id;
			cloneObj.name = this.name;
			cloneObj.modifiability = null;

			Map<String, Panel> panels = new HashMap<String, Panel>();
			Iterator<Panel> it = this.formPanels.values().iterator();
			while (it.hasNext()) {

				Panel fp = it.next();
				Panel cfp = (Panel) fp.clone(modifi);
				// The key is the clone's form, not the original map key, so a panel stored under
				// some other key lands under its own form name in the copy.
				panels.put(cfp.getForm(), cfp);
			}

			cloneObj.formPanels = panels;
			cloneObj.rootPanel = this.rootPanel;

			// The copy takes modifi only after its panels are built, so clone() leaves the layout
			// with no Modifiability and therefore modifiable.
			cloneObj.modifiability = modifi;

			return cloneObj;
		} catch (CloneNotSupportedException e) {

			throw new IllegalStateException(e);
		}

	}

}
