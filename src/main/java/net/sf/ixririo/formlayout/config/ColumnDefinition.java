/*
 * Holds a column's width and style map. clone copies the width through Object.clone and gives the
 * copy a new HashMap of the same style entries, so style edits on a copy stay on the copy.
 */
package net.sf.ixririo.formlayout.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the table column definitions: width (0 = unset) and style.
 */
public abstract class ColumnDefinition implements Cloneable {
	private int width;
	private Map<String, String> style = new HashMap<String, String>(1);

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public Map<String, String> getStyle() {
		return style;
	}

	public void setStyle(Map<String, String> style) {
		this.style = style;
	}

	@Override
	public Object clone() {
		try {
			ColumnDefinition cloneObj = (ColumnDefinition) super.clone();
			// A null style makes clone throw here.
			cloneObj.style = new HashMap<String, String>(this.style);
			return cloneObj;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
