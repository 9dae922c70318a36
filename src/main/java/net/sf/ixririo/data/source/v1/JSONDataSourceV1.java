/*
 * Parses the stored JSON object into SourceData by delegating to JSONDataSourceV1Parser. Each call
 * creates a fresh SourceInfos and lets the parser record head and per-record infos through
 * ParseDataSourceInfosImpl, using the parse context and the source body types. It then copies the
 * parsed data and those infos into the result.
 */
package net.sf.ixririo.data.source.v1;

import net.sf.ixririo.data.DataSource;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.SourceData;
import net.sf.ixririo.data.SourceInfos;
import net.sf.ixririo.data.SourceParseContext;
import net.sf.ixririo.data.impl.JsonDataHelper;
import net.sf.ixririo.data.impl.ParseDataSourceInfosImpl;
import net.sf.ixririo.data.impl.ParseDataSourceResult;

import org.json.JSONObject;

public class JSONDataSourceV1 implements DataSource<SourceData> {

    private JSONObject _json;

    public JSONDataSourceV1(JSONObject obj) {
        _json=obj;
    }

    @Override
    public SourceData parse(SourceParseContext parseContext) throws DataSourceException {
        SourceInfos sourceInfos = new SourceInfos();
        ParseDataSourceInfosImpl infos = new ParseDataSourceInfosImpl(sourceInfos);
        JSONDataSourceV1Parser parser = new JSONDataSourceV1Parser(_json);
        ParseDataSourceResult result = parser.parse(parseContext, infos, JsonDataHelper.getSourceBodyTypes());
        SourceData sourceData = new SourceData();
        sourceData.setData(result.getData());
        sourceData.setSourceInfos(sourceInfos);
        return sourceData;
    }

}
