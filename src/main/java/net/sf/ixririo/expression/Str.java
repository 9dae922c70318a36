/*
 * A string literal; each eval wraps the stored text in a new StrValue.
 */
package net.sf.ixririo.expression;

/**
 * A string literal, already unescaped.
 */
public class Str implements Factor {

	private final String string;

	public Str(String string) {
		this.string = string;
	}

	public String getString() {
		return string;
	}

	@Override
	public Value eval(ExpressionContext ctx) {
		return new StrValue(string);
	}
}
