/*
 * Records that one record, named by id, failed validation, and lists its invalid fields; an
 * InvalidField of a subform can hold further InvalidForms, so the result nests.
 */
package net.sf.ixririo.data;

import java.io.Serializable;

/**
 * One record that failed validation, with its invalid fields.
 */
public class InvalidForm implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;

	private InvalidField[] invalidFields = new InvalidField[0];

	public InvalidForm(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public InvalidField[] getInvalidFields() {
		return invalidFields;
	}

	public void setInvalidFields(InvalidField[] invalidFields) {
		this.invalidFields = invalidFields;
	}
}
