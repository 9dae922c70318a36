/*
 * Unchecked exception used throughout form building and parsing, carrying a fault code such as
 * s.form.definition, a message that is also the exception message, and optionally the invalid
 * forms.
 */
package net.sf.ixririo;

import net.sf.ixririo.data.InvalidForm;

/**
 * Unchecked fault carrying a fault code, a fault string and the invalid forms, if any.
 */
public class XMLFormException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private String _faultCode;
	private String _faultString;
	/**
	 * This starts as an empty array, so getInvalidForms returns null only if an explicit array
	 * were ever null, which the constructor prevents.
	 */
	private InvalidForm[] _invalidForms = new InvalidForm[0];

	public XMLFormException(String faultCode, String faultString) {
		super(faultString);
		_faultCode = faultCode;
		_faultString = faultString;
	}

	public XMLFormException(String faultCode, String faultString, Throwable cause) {
		super(faultString, cause);
		_faultCode = faultCode;
		_faultString = faultString;
	}

	public XMLFormException(String faultCode, String faultString, InvalidForm[] invalidForms) {
		this(faultCode, faultString);
		// A null argument keeps the empty default.
		if (invalidForms != null)
			_invalidForms = invalidForms;
	}

	public String getFaultCode() {
		return _faultCode;
	}

	public String getFaultString() {
		return _faultString;
	}

	public InvalidForm[] getInvalidForms() {
		return _invalidForms;
	}
}
