package net.sf.ixririo.expression;

/**
 * A field reference; the name is the full dotted text, e.g. "lines.price".
 */
public class Field implements Factor {

	private final String name;

	public Field(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public Value eval(ExpressionContext ctx) {
		return ctx.getNamedValue(name);
	}
}
