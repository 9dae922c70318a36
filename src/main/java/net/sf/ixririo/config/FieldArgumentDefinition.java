package net.sf.ixririo.config;

/**
 * A reference argument of a field: either field (the value is taken from that field) or a
 * literal value.
 */
public class FieldArgumentDefinition extends TypeArgumentDefinition {
	private String field;

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}
}
