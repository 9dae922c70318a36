package net.sf.ixririo.config;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A reference of a type: the action that lists the choices, the key and text fields of its
 * result, the arguments passed to it and free properties.
 */
public class TypeReferenceDefinition implements Cloneable {
	private String action;

	private String keyField;

	private String textField;

	private Map<String, TypeArgumentDefinition> arguments = new LinkedHashMap<String, TypeArgumentDefinition>();

	private Map<String, String> properties = new LinkedHashMap<String, String>();

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getKeyField() {
		return keyField;
	}

	public void setKeyField(String keyField) {
		this.keyField = keyField;
	}

	public String getTextField() {
		return textField;
	}

	public void setTextField(String textField) {
		this.textField = textField;
	}

	public Map<String, TypeArgumentDefinition> getArguments() {
		return arguments;
	}

	public void setArguments(Map<String, TypeArgumentDefinition> arguments) {
		this.arguments = arguments;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	/**
	 * Each argument is cloned; the properties map is copied.
	 */
	public Object clone() {
		try {
			TypeReferenceDefinition cloneObj = (TypeReferenceDefinition) super.clone();
			cloneObj.arguments = new LinkedHashMap<String, TypeArgumentDefinition>(this.arguments.size());
			for (Iterator<Map.Entry<String, TypeArgumentDefinition>> it = this.arguments.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, TypeArgumentDefinition> entry = it.next();
				cloneObj.arguments.put(entry.getKey(), (TypeArgumentDefinition) entry.getValue().clone());
			}
			cloneObj.properties = new LinkedHashMap<String, String>(this.properties);
			return cloneObj;
		}
		catch (CloneNotSupportedException e) { // should not happen
			throw new IllegalStateException(e); // don't declare it
		}
	}
}
