package net.sf.ixririo.data;

/**
 * Writes data into a given shape (JSON text, XML text, document, map).
 */
public interface DataFormat<T> {

	public T format(DataFormatContext ctx);
}
