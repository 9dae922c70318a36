package net.sf.ixririo.data;

/**
 * A source could not be parsed or its records are invalid. getInvalidForms() names each failing
 * record and field.
 */
public class DataSourceException extends Exception {

	private static final long serialVersionUID = 1L;

	private InvalidForm[] invalidForms = new InvalidForm[0];

	public DataSourceException(String msg) {
		super(msg);
	}

	public DataSourceException(String msg, InvalidForm[] forms) {
		super(msg);
		setInvalidForms(forms);
	}

	public DataSourceException(InvalidForm[] forms) {
		this("Invalid data", forms);
	}

	public DataSourceException(Throwable cause, InvalidForm[] forms) {
		super(cause.getMessage(), cause);
		setInvalidForms(forms);
	}

	public InvalidForm[] getInvalidForms() {
		return invalidForms;
	}

	private void setInvalidForms(InvalidForm[] forms) {
		if (forms != null) {
			invalidForms = forms;
		}
	}
}
