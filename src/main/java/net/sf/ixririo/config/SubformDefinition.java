/*
 * Describes one subform of a form: its name, the form it uses, occurrence bounds and insertability
 * kept as expression strings, a localized label, an optional widget and summary, and two string
 * maps. Equality and hash code go by name only. Clone gives the copy its own label, widget,
 * summary and maps, so the copy can be edited without touching the original.
 */
package net.sf.ixririo.config;

import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.util.I18NTexts;

/**
 * Subform 定义. Occurs and insertable values are expressions.
 */
public class SubformDefinition implements ItemDefinition, Cloneable {
	private String name;

	private String form;

	/**
	 * Defaults to "0", so a subform needs no occurrences unless set otherwise.
	 */
	private String minoccurs = "0";

	/**
	 * The default is the largest int value, written as text.
	 */
	private String maxoccurs = "2147483647";

	/**
	 * Kept as a string because it is an expression; the default is "1".
	 */
	private String isInsertable = "1";

	private I18NTexts label = new I18NTexts();

	private WidgetDefinition widget;

	private SummaryDefinition summary;

	private Map<String, String> metas = new HashMap<String, String>(1);

	private Map<String, String> flags = new HashMap<String, String>(1);

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getMinoccurs() {
		return minoccurs;
	}

	public void setMinoccurs(String minoccurs) {
		this.minoccurs = minoccurs;
	}

	public String getMaxoccurs() {
		return maxoccurs;
	}

	public void setMaxoccurs(String maxoccurs) {
		this.maxoccurs = maxoccurs;
	}

	public String getInsertable() {
		return isInsertable;
	}

	public void setInsertable(String insertable) {
		this.isInsertable = insertable;
	}

	public I18NTexts getLabel() {
		return label;
	}

	public void setLabel(I18NTexts label) {
		this.label = label;
	}

	public WidgetDefinition getWidget() {
		return widget;
	}

	public void setWidget(WidgetDefinition widget) {
		this.widget = widget;
	}

	public SummaryDefinition getSummary() {
		return summary;
	}

	public void setSummary(SummaryDefinition summary) {
		this.summary = summary;
	}

	public Map<String, String> getMetas() {
		return metas;
	}

	public void setMetas(Map<String, String> metas) {
		this.metas = metas;
	}

	public Map<String, String> getFlags() {
		return flags;
	}

	public void setFlags(Map<String, String> flags) {
		this.flags = flags;
	}

	/**
	 * Equality looks only at the name, as in FieldDefinition.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof SubformDefinition)) {
			return false;
		}
		// Throws NullPointerException when this subform has no name; two subforms both named
		// "items" are equal even if their forms differ.
		return this.name.equals(((SubformDefinition) obj).name);
	}

	public int hashCode() {
		// Uses only the name, which keeps it consistent with equals; like equals, it fails on a
		// null name.
		return this.name.hashCode();
	}

	public Object clone() {
		try {
			SubformDefinition cloneObj = (SubformDefinition) super.clone();
			if (this.label != null) {
				cloneObj.label = (I18NTexts) this.label.clone();
			}
			if (this.widget != null) {
				cloneObj.widget = (WidgetDefinition) this.widget.clone();
			}
			if (this.summary != null) {
				cloneObj.summary = (SummaryDefinition) this.summary.clone();
			}
			// New maps, so that adding a meta or flag on the clone leaves this definition
			// unchanged.
			cloneObj.metas = new HashMap<String, String>(this.metas);
			cloneObj.flags = new HashMap<String, String>(this.flags);
			return cloneObj;
		}
		catch (CloneNotSupportedException e) { // should not happen
			throw new IllegalStateException(e); // don't declare it
		}
	}
}
