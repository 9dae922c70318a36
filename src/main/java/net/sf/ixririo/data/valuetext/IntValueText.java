/*
 * A mutable Integer paired with its display text. Two instances are equal only when both the value
 * and the text match, and the hash covers both. toString shows only the value.
 */
package net.sf.ixririo.data.valuetext;

import java.util.Objects;

public class IntValueText implements ValueText<Integer> {

	private static final long serialVersionUID = 1L;

	private Integer value;
	private String text;

	public IntValueText() {
	}

	@Override
	public Integer getValue() {
		return value;
	}

	@Override
	public void setValue(Integer value) {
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
		// A null value prints as "null", not as "".
		return String.valueOf(value);
	}

	@Override
	public boolean equals(Object obj) {
		// A null argument fails the instanceof test and gives false.
		if (!(obj instanceof IntValueText)) {
			return false;
		}
		IntValueText o = (IntValueText) obj;
		return Objects.equals(value, o.value) && Objects.equals(text, o.text);
	}

	@Override
	public int hashCode() {
		return Objects.hash(value, text);
	}
}
