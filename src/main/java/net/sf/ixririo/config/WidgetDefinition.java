/*
 * Names a widget type and holds an ordered map of string parameters. Clone gives the copy its own
 * LinkedHashMap, so parameter edits on either side stay separate while the type string is shared.
 */
package net.sf.ixririo.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A widget type and its parameters.
 */
public class WidgetDefinition implements Cloneable {
	private String type;

	/**
	 * Keeps insertion order, so parameters come back in the order they were put.
	 */
	private Map<String, String> params = new LinkedHashMap<String, String>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public Object clone() {
		try {
			WidgetDefinition cloneObj = (WidgetDefinition) super.clone();
			cloneObj.params = new LinkedHashMap<String, String>(this.params);
			return cloneObj;
		}
		catch (CloneNotSupportedException e) { // should not happen
			throw new IllegalStateException(e); // don't declare it
		}
	}
}
