/*
 * Callback that receives each leaf value with its per-level list indexes.
 */
package net.sf.ixririo.expression.impl;

public interface AggregateVistor {

	public void visit(long[] indexes , Object value);

}
