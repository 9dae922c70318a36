package net.sf.ixririo.config;

/**
 * A set of field names whose values together must be unique among the records.
 */
public class UniqueDefinition implements Cloneable {
	private String[] fields = new String[0];

	public String[] getFields() {
		return fields;
	}

	public void setFields(String[] fields) {
		this.fields = fields;
	}

	public Object clone() {
		try {
			UniqueDefinition cloneObj = (UniqueDefinition) super.clone();
			cloneObj.fields = this.fields.clone();
			return cloneObj;
		}
		catch (CloneNotSupportedException e) { // should not happen
			throw new IllegalStateException(e); // don't declare it
		}
	}
}
