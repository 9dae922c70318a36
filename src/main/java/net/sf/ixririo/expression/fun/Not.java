package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Value;

/**
 * not(a): null for null, else the negated truth; also the ! operator.
 */
public class Not extends AbstractEvalFun {

	public Not() {
		super("not", 1, 1);
	}

	Value apply(ExpressionContext context, Value[] args) {
		return FunHelper.bool(!args[0].boolValue());
	}
}
