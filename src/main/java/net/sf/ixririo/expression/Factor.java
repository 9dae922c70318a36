package net.sf.ixririo.expression;

/**
 * A node of a parsed expression. Parsed trees are cached and shared between threads, so nodes
 * hold no state of an evaluation.
 */
public interface Factor {

	Value eval(ExpressionContext ctx);
}
