/*
 * A mutable Short paired with its display text. Equality and the hash combine the value and the
 * text, while toString gives only the value.
 */
package net.sf.ixririo.data.valuetext;

import java.util.Objects;

public class ShortValueText implements ValueText<Short> {

	private static final long serialVersionUID = 1L;

	private Short value;
	private String text;

	public ShortValueText() {
	}

	@Override
	public Short getValue() {
		return value;
	}

	@Override
	public void setValue(Short value) {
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
		// A null value prints as "null".
		return String.valueOf(value);
	}

	@Override
	public boolean equals(Object obj) {
		// A ShortValueText never equals an IntValueText or LongValueText that holds the same
		// number and text.
		if (!(obj instanceof ShortValueText)) {
			return false;
		}
		ShortValueText o = (ShortValueText) obj;
		return Objects.equals(value, o.value) && Objects.equals(text, o.text);
	}

	@Override
	public int hashCode() {
		return Objects.hash(value, text);
	}
}
