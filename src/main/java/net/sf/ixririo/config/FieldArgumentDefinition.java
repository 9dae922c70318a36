package net.sf.ixririo.config;

/**
 * A reference argument of a field: either field (the value is taken from that field) or a
 * literal value.
 */
public class FieldArgumentDefinition implements Cloneable {
	private String name;

	private String field;

	private String value;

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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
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
