package net.sf.ixririo.expression;

/**
 * A number literal; the number is set once, by the parser, as decimal text.
 */
public abstract class Numeric implements Factor {

	private String number;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
