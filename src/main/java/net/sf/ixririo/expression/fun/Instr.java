package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Value;

/**
 * instr(s, sub[, start]): the 1-based position of sub from start (default 1), 0 if absent.
 */
public class Instr extends AbstractEvalFun {

	public Instr() {
		super("instr", 2, 3);
	}

	Value apply(ExpressionContext context, Value[] args) {
		int start = args.length > 2 ? Math.max(FunHelper.toInt(context, getName(), args[2]), 1) : 1;
		return FunHelper.integer(args[0].toString().indexOf(args[1].toString(), start - 1) + 1);
	}
}
