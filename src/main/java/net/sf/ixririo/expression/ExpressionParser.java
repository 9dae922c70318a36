package net.sf.ixririo.expression;

import java.io.StringReader;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.sf.ixririo.expression.jcimpl.JcFormExpressionParser;
import net.sf.ixririo.expression.jcimpl.ParseException;
import net.sf.ixririo.expression.jcimpl.TokenMgrError;

/**
 * Parses expression text into a Factor tree.
 */
public final class ExpressionParser {

	/**
	 * Stands for an absent (null or blank) expression.
	 */
	private static final Factor NULL_FACTOR = new Factor() {
		@Override
		public Value eval(ExpressionContext ctx) {
			return NullValue.NULL_VALUE;
		}
	};

	private ExpressionParser() {
	}

	/**
	 * Every failure, including the lexer's TokenMgrError, is thrown as an ExpressionException
	 * naming the expression.
	 */
	public static Factor parse(String exp) {
		if (exp == null || exp.trim().length() == 0) {
			return NULL_FACTOR;
		}
		try {
			return new JcFormExpressionParser(new StringReader(exp)).parse();
		} catch (ParseException | TokenMgrError | RuntimeException e) {
			throw new ExpressionException("Expression [" + exp + "] is invalid: " + e.getMessage(), e);
		}
	}

	/**
	 * The names of the fields the expression reads, depth first, as an unmodifiable set.
	 */
	public static Set<String> getDependFields(Factor factor) {
		Set<String> fields = new LinkedHashSet<String>();
		collectFields(factor, fields);
		return Collections.unmodifiableSet(fields);
	}

	private static void collectFields(Factor factor, Set<String> fields) {
		if (factor instanceof Field) {
			fields.add(((Field) factor).getName());
		} else if (factor instanceof Function) {
			List args = ((Function) factor).getArguments();
			for (int i = 0; i < args.size(); i++) {
				collectFields((Factor) args.get(i), fields);
			}
		}
	}
}
