package net.sf.ixririo.data;

/**
 * Builds sample data for the context's form.
 */
public interface DataMocker<T> {

	public T mock(DataMockContext ctx);
}
