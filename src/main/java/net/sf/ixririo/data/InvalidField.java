package net.sf.ixririo.data;

import java.io.Serializable;

/**
 * One invalid field: either an error text or the invalid forms of a subform.
 */
public class InvalidField implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;

	private String error;

	private InvalidForm[] invalidForms = new InvalidForm[0];

	public InvalidField(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public InvalidForm[] getInvalidForms() {
		return invalidForms;
	}

	public void setInvalidForms(InvalidForm[] invalidForms) {
		this.invalidForms = invalidForms;
	}
}
