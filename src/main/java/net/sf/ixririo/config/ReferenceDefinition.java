package net.sf.ixririo.config;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A reference of a field or a type: the action that lists the choices, the key and text fields of
 * its result, the arguments passed to it and free properties.
 */
public class ReferenceDefinition<A extends TypeArgumentDefinition> implements Cloneable {
	private String action;

	private String keyField;

	private String textField;

	private Map<String, A> arguments = new LinkedHashMap<String, A>();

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

	public Map<String, A> getArguments() {
		return arguments;
	}

	public void setArguments(Map<String, A> arguments) {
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
	@SuppressWarnings("unchecked")
	public Object clone() {
		try {
			ReferenceDefinition<A> cloneObj = (ReferenceDefinition<A>) super.clone();
			cloneObj.arguments = new LinkedHashMap<String, A>(this.arguments.size());
			for (Iterator<Map.Entry<String, A>> it = this.arguments.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, A> entry = it.next();
				cloneObj.arguments.put(entry.getKey(), (A) entry.getValue().clone());
			}
			cloneObj.properties = new LinkedHashMap<String, String>(this.properties);
			return cloneObj;
		}
		catch (CloneNotSupportedException e) { // should not happen
			throw new IllegalStateException(e); // don't declare it
		}
	}
}
