/*
 * A mutable Long paired with its display text. Equality and the hash combine the value and the
 * text, while toString shows only the value.
 */
package net.sf.ixririo.data.valuetext;

import java.util.Objects;

public class LongValueText implements ValueText<Long> {

	private static final long serialVersionUID = 1L;

	private Long value;
	private String text;

	public LongValueText() {
	}

	@Override
	public Long getValue() {
		return value;
	}

	@Override
	public void setValue(Long value) {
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
		// String.valueOf turns a null value into the text "null".
		return String.valueOf(value);
	}

	@Override
	public boolean equals(Object obj) {
		// A null argument or any other ValueText type, such as IntValueText with the same number,
		// is unequal.
		if (!(obj instanceof LongValueText)) {
			return false;
		}
		LongValueText o = (LongValueText) obj;
		return Objects.equals(value, o.value) && Objects.equals(text, o.text);
	}

	@Override
	public int hashCode() {
		return Objects.hash(value, text);
	}
}
