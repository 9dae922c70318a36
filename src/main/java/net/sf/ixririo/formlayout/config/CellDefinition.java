/*
 * Holds what every grid cell carries: a label, a column and row span, a style map and a mark.
 * clone follows Object.clone with a clone of the label and a new HashMap of the style entries, so
 * a copy's style can be edited without reaching the source, while the int spans and the mark
 * string are copied as they are.
 */
package net.sf.ixririo.formlayout.config;

import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.util.I18NTexts;

/**
 * Base of the grid cell definitions. Colspan and rowspan start at 1.
 */
public abstract class CellDefinition implements Cloneable {
	private I18NTexts label = new I18NTexts();
	private int colspan = 1;
	private int rowspan = 1;
	private Map<String, String> style = new HashMap<String, String>(1);
	private String mark;

	public I18NTexts getLabel() {
		return label;
	}

	public void setLabel(I18NTexts label) {
		this.label = label;
	}

	public int getColspan() {
		return colspan;
	}

	/**
	 * No range check is made, so a span of 0 or below is stored as given, for rowspan too.
	 */
	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public int getRowspan() {
		return rowspan;
	}

	public void setRowspan(int rowspan) {
		this.rowspan = rowspan;
	}

	public Map<String, String> getStyle() {
		return style;
	}

	public void setStyle(Map<String, String> style) {
		this.style = style;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	@Override
	public Object clone() {
		try {
			CellDefinition cloneObj = (CellDefinition) super.clone();
			cloneObj.label = (I18NTexts) this.label.clone();
			cloneObj.style = new HashMap<String, String>(this.style);
			return cloneObj;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
