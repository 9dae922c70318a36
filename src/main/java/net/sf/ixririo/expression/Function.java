package net.sf.ixririo.expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A function call; operators are parsed into functions too. The arguments go to the function
 * unevaluated.
 */
public class Function implements Factor {

	private final String name;

	private final List arguments;

	public Function(String name, List arguments) {
		this.name = name;
		this.arguments = Collections.unmodifiableList(new ArrayList(arguments));
	}

	public String getName() {
		return name;
	}

	/**
	 * The argument factors, unmodifiable.
	 */
	public List getArguments() {
		return arguments;
	}

	@Override
	public Value eval(ExpressionContext ctx) {
		return ctx.executeFunction(name, (Factor[]) arguments.toArray(new Factor[0]));
	}
}
