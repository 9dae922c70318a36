/*
 * Parses a version 1.0 JSON document into ResultData, accepting only the body types JsonDataHelper
 * allows for results. A fresh ResultInfos is wrapped in infos for the parser to fill. It is
 * attached to the returned ResultData whether parsing produced data or an exception.
 */
package net.sf.ixririo.data.source.v1;

import net.sf.ixririo.data.DataSource;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.data.ResultInfos;
import net.sf.ixririo.data.SourceParseContext;
import net.sf.ixririo.data.impl.JsonDataHelper;
import net.sf.ixririo.data.impl.ParseDataSourceInfosImpl;
import net.sf.ixririo.data.impl.ParseDataSourceResult;

import org.json.JSONObject;

public class JSONResultSourceV1 implements DataSource<ResultData>
{
    private JSONObject _json;

    public JSONResultSourceV1(JSONObject obj) {
        _json = obj;
    }
    
    @Override
    public ResultData parse(SourceParseContext parseContext)
            throws DataSourceException
    {
        ResultInfos resultInfos = new ResultInfos();
        ParseDataSourceInfosImpl infos = new ParseDataSourceInfosImpl(resultInfos);
        JSONDataSourceV1Parser parser = new JSONDataSourceV1Parser(_json);
        ParseDataSourceResult result = parser.parse(parseContext, infos, JsonDataHelper.getResultBodyTypes());
        
        ResultData resultData = new ResultData();
        // An invalidform body yields an exception instead of data. Errors the parser throws
        // propagate to the caller unchanged.
        if (result.getException() != null)
            resultData.setException(result.getException());
        else {
            resultData.setData(result.getData());
        }
        resultData.setResultInfos(resultInfos);
        return resultData;
    }
}
