/*
 * Adapts XMLDataSourceV2Parser to the DataSource interface for result documents: it runs one parse
 * with fresh infos and packs either the data list or the invalid-form exception into a ResultData,
 * together with the collected result infos.
 */
package net.sf.ixririo.data.source.v2;

import net.sf.ixririo.data.DataSource;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.data.ResultInfos;
import net.sf.ixririo.data.SourceParseContext;
import net.sf.ixririo.data.impl.ParseDataSourceInfosImpl;
import net.sf.ixririo.data.impl.ParseDataSourceResult;

import org.dom4j.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XMLResultSourceV2 implements DataSource<ResultData> {

	private static Logger _logger = LoggerFactory.getLogger(XMLResultSourceV2.class);

	private Document _document;
	
	public XMLResultSourceV2(Document doc){
		this._document = doc;
	}

	public ResultData parse(SourceParseContext parseContext) throws DataSourceException {

		ResultInfos resultInfos = new ResultInfos();
		// infos wraps resultInfos, so what the parser records lands in the object attached to the
		// result below.
		ParseDataSourceInfosImpl infos = new ParseDataSourceInfosImpl(resultInfos);
		XMLDataSourceV2Parser parser = new XMLDataSourceV2Parser(_document);
		ParseDataSourceResult result = parser.parse(parseContext, infos);

		ResultData resultData = new ResultData();

		// Exactly one of exception or data is set; a DataSourceException from the parser
		// propagates with no ResultData.
		if (result.getException() != null) {
			resultData.setException(result.getException());
		} else {
			resultData.setData(result.getData());
		}

		resultData.setResultInfos(resultInfos);
		return resultData;
	}

}
