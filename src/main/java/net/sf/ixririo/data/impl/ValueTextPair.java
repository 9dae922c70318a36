package net.sf.ixririo.data.impl;

/**
 * A parsed value with its text, before it is set on a record.
 */
public class ValueTextPair {

	private final Object value;
	private final String text;

	public ValueTextPair(Object value, String text) {
		this.value = value;
		this.text = text;
	}

	public Object getValue() {
		return value;
	}

	public String getText() {
		return text;
	}
}
