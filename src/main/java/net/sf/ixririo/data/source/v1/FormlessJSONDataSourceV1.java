/*
 * Turns a formless version 1 JSON document into a SourceData whose records are instances of a
 * chosen class. The instance parse takes its base type provider from the parse context, while the
 * two static parse methods use the parser's shared default provider, and all three go through
 * parseSourceData. That helper builds a fresh SourceInfos and hands it to the parser wrapped in
 * ParseDataSourceInfosImpl, so per-record ids and statuses are stored there. It then copies the
 * parsed list and those infos into the returned SourceData.
 */
package net.sf.ixririo.data.source.v1;

import java.util.HashMap;

import net.sf.ixririo.data.DataSource;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.SourceData;
import net.sf.ixririo.data.SourceInfos;
import net.sf.ixririo.data.SourceParseContext;
import net.sf.ixririo.data.impl.JsonDataHelper;
import net.sf.ixririo.data.impl.ParseDataSourceInfosImpl;
import net.sf.ixririo.data.impl.ParseDataSourceResult;
import net.sf.ixririo.type.BaseTypeProvider;

import org.json.JSONObject;

public class FormlessJSONDataSourceV1 implements DataSource<SourceData> {

    private JSONObject _json;
    /**
     * Record class for the top-level records; HashMap unless the two-argument constructor supplies
     * one.
     */
    private Class _clazz=HashMap.class;

    public FormlessJSONDataSourceV1(JSONObject json) {
        _json=json;
    }
    public FormlessJSONDataSourceV1(Class cls,JSONObject json) {
        _clazz=cls;
        _json=json;
    }

    @Override
    public SourceData parse(SourceParseContext parseContext) throws DataSourceException {
        return parseSourceData(_json, _clazz, parseContext.getBaseTypeProvider());
    }

    public static SourceData parse(JSONObject json) throws DataSourceException {
        return parseSourceData(json, HashMap.class, FormlessJSONDataSourceV1Parser.defaultBaseTypeProvider);
    }

    public static SourceData parse(Class cls,JSONObject json) throws DataSourceException {
        return parseSourceData(json, cls, FormlessJSONDataSourceV1Parser.defaultBaseTypeProvider);
    }

    private static SourceData parseSourceData(JSONObject json, Class cls,BaseTypeProvider typeProvider) throws DataSourceException {
        SourceInfos sourceInfos = new SourceInfos();
        ParseDataSourceInfosImpl infos = new ParseDataSourceInfosImpl(sourceInfos);
        // The source body types set which bodytype values the head may name; the parser checks
        // this before reading the body.
        ParseDataSourceResult result = FormlessJSONDataSourceV1Parser.parseSourceData(json, cls, typeProvider, infos, JsonDataHelper.getSourceBodyTypes());
        SourceData sourceData = new SourceData();
        sourceData.setData(result.getData());
        sourceData.setSourceInfos(sourceInfos);
        return sourceData;
    }
}
