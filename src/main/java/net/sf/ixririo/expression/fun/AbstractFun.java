package net.sf.ixririo.expression.fun;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.Factor;

/**
 * A function with its name and its allowed number of arguments (max FunHelper.MANY: no bound).
 */
abstract class AbstractFun implements Fun {

	private final String _name;
	private final int _minSize;
	private final int _maxSize;

	AbstractFun(String name, int minSize, int maxSize) {
		_name = name;
		_minSize = minSize;
		_maxSize = maxSize;
	}

	public String getName() {
		return _name;
	}

	void checkSize(ExpressionContext context, Factor[] factors) {
		FunHelper.checkArgumentSize(context.getLocaleContext().getLocale(), _name, factors, _minSize, _maxSize);
	}
}
