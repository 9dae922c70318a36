/*
 * Parses a formless version 1 JSON document into ResultData, sharing
 * FormlessJSONDataSourceV1Parser with the source variant. Records are HashMaps unless a class is
 * supplied; the instance parse uses the context's base type provider, while the static methods use
 * the parser's default one. The allowed body types come from JsonDataHelper.getResultBodyTypes,
 * and head infos, ids and statuses are collected in a ResultInfos through
 * ParseDataSourceInfosImpl.
 */
package net.sf.ixririo.data.source.v1;

import java.util.HashMap;

import net.sf.ixririo.data.DataSource;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.data.ResultInfos;
import net.sf.ixririo.data.SourceParseContext;
import net.sf.ixririo.data.impl.JsonDataHelper;
import net.sf.ixririo.data.impl.ParseDataSourceInfosImpl;
import net.sf.ixririo.data.impl.ParseDataSourceResult;
import net.sf.ixririo.type.BaseTypeProvider;

import org.json.JSONObject;

public class FormlessJSONResultSourceV1 implements DataSource<ResultData> {

    private JSONObject _json;
    private Class _clazz = HashMap.class;

    public FormlessJSONResultSourceV1(JSONObject json) {
        _json = json;
    }

    public FormlessJSONResultSourceV1(Class cls, JSONObject json) {
        _clazz = cls;
        _json = json;
    }

    @Override
    public ResultData parse(SourceParseContext parseContext) throws DataSourceException {
        return parseSourceData(_json, _clazz, parseContext.getBaseTypeProvider());
    }

    public static ResultData parse(JSONObject json) throws DataSourceException {
        return parseSourceData(json, HashMap.class, FormlessJSONDataSourceV1Parser.defaultBaseTypeProvider);
    }

    public static ResultData parse(Class cls, JSONObject json) throws DataSourceException {
        return parseSourceData(json, cls, FormlessJSONDataSourceV1Parser.defaultBaseTypeProvider);
    }

    private static ResultData parseSourceData(JSONObject json, Class cls, BaseTypeProvider typeProvider) throws DataSourceException {

        ResultInfos resultInfos = new ResultInfos();
        ParseDataSourceInfosImpl infos = new ParseDataSourceInfosImpl(resultInfos);
        ParseDataSourceResult result = FormlessJSONDataSourceV1Parser.parseSourceData(json, cls, typeProvider, infos, JsonDataHelper.getResultBodyTypes());
        ResultData resultData = new ResultData();
        // When the parser reports an exception it is stored instead of the data, so the ResultData
        // holds one or the other, never both.
        if(result.getException()!=null) {
            resultData.setException(result.getException());
        }else{
            resultData.setData(result.getData());
        }
        resultData.setResultInfos(resultInfos);
        return resultData;
    }
}
