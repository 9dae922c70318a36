package net.sf.ixririo.data;

/**
 * Mocks values of one type, named by getName().
 */
public interface FieldValueMocker {

	public String getName();

	public Object mockValue(FieldValueMockContext ctx);
}
