/*
 * Adapts the 1.0 XML parser to the DataSource interface, using a new parser and a new ResultInfos
 * on each call. The parse result's exception, if any, replaces its data in the ResultData, and the
 * infos filled during parsing are attached either way.
 */
package net.sf.ixririo.data.source.v1;

import net.sf.ixririo.data.DataSource;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.data.ResultInfos;
import net.sf.ixririo.data.SourceParseContext;
import net.sf.ixririo.data.impl.ParseDataSourceInfosImpl;
import net.sf.ixririo.data.impl.ParseDataSourceResult;

import org.dom4j.Document;

/**
 *  version 1.0
 */
public class XMLResultSourceV1 implements DataSource<ResultData>{

	private Document _document;

	public XMLResultSourceV1(Document doc) {
		_document = doc;
	}

	@Override
	public ResultData parse(SourceParseContext parseContext)
			throws DataSourceException {
		ResultInfos resultInfos = new ResultInfos();
		ParseDataSourceInfosImpl infos = new ParseDataSourceInfosImpl(resultInfos);
		XMLDataSourceV1Parser parser = new XMLDataSourceV1Parser(_document);
		ParseDataSourceResult result = parser.parse(parseContext,infos);
		ResultData resultData = new ResultData();
		if(result.getException() != null){
			resultData.setException(result.getException());
		}else{
			resultData.setData(result.getData());	
		}
		
		// The infos are attached even when an exception was returned, so source details from the
		// head stay available.
		resultData.setResultInfos(resultInfos);
		return resultData;
	}
}
