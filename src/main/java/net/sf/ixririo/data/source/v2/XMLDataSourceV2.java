/*
 * Wraps a dom4j Document as a DataSource yielding SourceData by delegating to
 * XMLDataSourceV2Parser. Each call creates a fresh SourceInfos, passes it to the parser through
 * ParseDataSourceInfosImpl, and attaches it to the result alongside the parsed data.
 */
package net.sf.ixririo.data.source.v2;

import net.sf.ixririo.data.DataSource;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.SourceData;
import net.sf.ixririo.data.SourceInfos;
import net.sf.ixririo.data.SourceParseContext;
import net.sf.ixririo.data.impl.ParseDataSourceInfosImpl;
import net.sf.ixririo.data.impl.ParseDataSourceResult;

import org.dom4j.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XMLDataSourceV2 implements DataSource<SourceData> {
	private static Logger _logger = LoggerFactory.getLogger(XMLDataSourceV2.class);
	private Document _document;
	public XMLDataSourceV2(Document doc) {
		_document = doc;
	}

	@Override
	public SourceData parse(SourceParseContext parseContext)
			throws DataSourceException {
		SourceInfos sourceInfos = new SourceInfos();
		ParseDataSourceInfosImpl infos = new ParseDataSourceInfosImpl(sourceInfos);
		XMLDataSourceV2Parser parser = new XMLDataSourceV2Parser(_document);
		ParseDataSourceResult result = parser.parse(parseContext, infos);
		SourceData sourceData = new SourceData();
		
		sourceData.setData(result.getData());
		sourceData.setSourceInfos(sourceInfos);
		return sourceData;
	}

}
