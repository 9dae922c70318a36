package net.sf.ixririo.data;

/**
 * Reads records of a given shape (JSON, XML, POJO, flat map) against the context's form.
 */
public interface DataSource<T> {

	public T parse(SourceParseContext ctx) throws DataSourceException;
}
