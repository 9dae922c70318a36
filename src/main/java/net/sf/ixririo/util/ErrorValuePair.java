package net.sf.ixririo.util;

/**
 * Result of a parse: an error text, or a value. Both start as null (no error, no value).
 */
public class ErrorValuePair {
	private String error;

	private Object value;

	public ErrorValuePair() {
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
