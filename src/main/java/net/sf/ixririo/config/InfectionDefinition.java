/*
 * Holds a name paired with a field name, with a shallow clone.
 */
package net.sf.ixririo.config;

public class InfectionDefinition implements Cloneable {
	private String name;

	private String field;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	/**
	 * A shallow copy suffices, since both fields are immutable strings.
	 */
	public Object clone() {
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException e) { // should not happen
			throw new IllegalStateException(e); // don't declare it
		}
	}
}
