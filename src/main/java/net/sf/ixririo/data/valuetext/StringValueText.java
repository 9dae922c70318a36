/*
 * A mutable String value paired with its display text, which may differ from the value. Equality
 * and the hash need both to match, and toString shows only the value.
 */
package net.sf.ixririo.data.valuetext;

import java.util.Objects;

public class StringValueText implements ValueText<String> {

	private static final long serialVersionUID = 1L;

	private String value;
	private String text;

	public StringValueText() {
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		// A null value gives the four-letter text "null", not an empty string.
		return String.valueOf(value);
	}

	@Override
	public boolean equals(Object obj) {
		// A null argument fails the instanceof check and returns false.
		if (!(obj instanceof StringValueText)) {
			return false;
		}
		StringValueText o = (StringValueText) obj;
		return Objects.equals(value, o.value) && Objects.equals(text, o.text);
	}

	@Override
	public int hashCode() {
		return Objects.hash(value, text);
	}
}
