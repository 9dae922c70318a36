package net.sf.ixririo.config;

/**
 * A relation to another field; name is one of the FieldDefinition.RELATION_* values.
 */
public class RelationDefinition implements Cloneable {
	private String name;

	private String field;

	public RelationDefinition() {
	}

	public RelationDefinition(String name, String field) {
		this.name = name;
		this.field = field;
	}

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

	public Object clone() {
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException e) { // should not happen
			throw new IllegalStateException(e); // don't declare it
		}
	}
}
