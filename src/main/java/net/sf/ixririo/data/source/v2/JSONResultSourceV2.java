/*
 * Adapts the JSON v2 parser to a DataSource yielding ResultData, parsing with the result body
 * types and filling a new ResultInfos through the infos wrapper. When the parse result holds an
 * exception, as an invalidform body does, that exception is stored instead of data; the infos are
 * attached either way.
 */
package net.sf.ixririo.data.source.v2;

import net.sf.ixririo.data.DataSource;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.data.ResultInfos;
import net.sf.ixririo.data.SourceParseContext;
import net.sf.ixririo.data.impl.JsonDataHelper;
import net.sf.ixririo.data.impl.ParseDataSourceInfosImpl;
import net.sf.ixririo.data.impl.ParseDataSourceResult;

import org.json.JSONObject;

public class JSONResultSourceV2 implements DataSource<ResultData> {
	private JSONObject _json;
	public JSONResultSourceV2(JSONObject obj) {
		_json = obj;
	}
	@Override
	public ResultData parse(SourceParseContext parseContext)
			throws DataSourceException {
		ResultInfos resultInfos = new ResultInfos();
		ParseDataSourceInfosImpl infos = new ParseDataSourceInfosImpl(resultInfos);
		JSONDataSourceV2Parser parser = new JSONDataSourceV2Parser(_json);
		ParseDataSourceResult result = parser.parse(parseContext, infos, 
				JsonDataHelper.getResultBodyTypes());
		ResultData resultData = new ResultData();
		if (result.getException() != null)
			resultData.setException(result.getException());
		else
			resultData.setData(result.getData());
		resultData.setResultInfos(resultInfos);
		return resultData;
	}

}
