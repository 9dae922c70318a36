/*
 * Wraps a JSON object as a data source. Each parse builds fresh SourceInfos, hands it with the
 * context and the known body types to a JSONDataSourceV2Parser, and packs the parsed data together
 * with those infos into a new SourceData.
 */
package net.sf.ixririo.data.source.v2;

import net.sf.ixririo.data.DataSource;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.SourceData;
import net.sf.ixririo.data.SourceInfos;
import net.sf.ixririo.data.SourceParseContext;
import net.sf.ixririo.data.impl.JsonDataHelper;
import net.sf.ixririo.data.impl.ParseDataSourceInfosImpl;
import net.sf.ixririo.data.impl.ParseDataSourceResult;

import org.json.JSONObject;

public class JSONDataSourceV2 implements DataSource<SourceData> {

    private JSONObject _json;

    public JSONDataSourceV2(JSONObject obj) {
        _json = obj;
    }

    public SourceData parse(SourceParseContext parseContext) throws DataSourceException {
        // Created per call, so repeated parses of the same JSON never share infos.
        SourceInfos sourceInfos = new SourceInfos();
        ParseDataSourceInfosImpl infos = new ParseDataSourceInfosImpl(sourceInfos);

        JSONDataSourceV2Parser parser = new JSONDataSourceV2Parser(_json);
        ParseDataSourceResult result = parser.parse(parseContext, infos, JsonDataHelper.getSourceBodyTypes());

        SourceData sourceData = new SourceData();
        sourceData.setData(result.getData());
        sourceData.setSourceInfos(sourceInfos);

        return sourceData;
    }
}
