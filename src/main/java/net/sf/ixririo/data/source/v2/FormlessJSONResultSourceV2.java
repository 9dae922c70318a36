/*
 * Adapts the version 2 JSON parser to the DataSource interface for result data. It holds a JSON
 * document and a target class, and on parse builds fresh result infos, runs the parser with the
 * result body types, and packs either the parsed list or the parse exception into a ResultData.
 * The static parse methods do the same, using the shared default type provider instead of one from
 * a parse context.
 */
package net.sf.ixririo.data.source.v2;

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

/**
 * 根据 Form 无关的 JSON 2 来装配 Form 数据对象
 *
 */
public class FormlessJSONResultSourceV2 implements DataSource<ResultData> {
	private JSONObject _json;
	/**
	 * Unless a class is given, each parsed object is built as a HashMap.
	 */
	private Class _clazz = HashMap.class;

	/**
	 * 装配数据源 (body对象直接映射)
	 */
	public FormlessJSONResultSourceV2(JSONObject json) {
		_json = json;
	}

	/**
	 * 装配数据源 (body对象直接映射)
	 */
	public FormlessJSONResultSourceV2(Class cls, JSONObject json) {
		_clazz = cls;
		_json = json;
	}

	@Override
	public ResultData parse(SourceParseContext parseContext) throws DataSourceException {
		// The type provider comes from the context here, unlike in the static variants.
		return parseSourceData(_json, _clazz, parseContext.getBaseTypeProvider() );
	}

	/**
	 * 解析数据源 (body对象直接映射)
	 */
	public static ResultData parse(JSONObject json) throws DataSourceException {
		return parseSourceData(json, HashMap.class, FormlessJSONDataSourceV2Parser.defaultBaseTypeProvider);
	}

	/**
	 * 解析数据源 (body对象直接映射)
	 */
	public static ResultData parse(Class cls, JSONObject json) throws DataSourceException {
		return parseSourceData(json, cls, FormlessJSONDataSourceV2Parser.defaultBaseTypeProvider);
	}

	/**
	 * 解析数据源 (body对象直接映射)
	 */
	private static ResultData parseSourceData(JSONObject json, Class cls, BaseTypeProvider typeProvider) throws DataSourceException {
		ResultInfos resultInfos = new ResultInfos();
		ParseDataSourceInfosImpl infos = new ParseDataSourceInfosImpl(resultInfos);

		ParseDataSourceResult result = FormlessJSONDataSourceV2Parser.parseSourceData(json, cls, typeProvider, infos, JsonDataHelper.getResultBodyTypes());

		ResultData resultData = new ResultData();
		// A ResultData holds either the exception or the data, never both, and the result infos
		// are attached in either case.
		if (result.getException()!= null) {
			resultData.setException(result.getException());
		}else {
			resultData.setData(result.getData());
		}
		resultData.setResultInfos(resultInfos);
		return resultData;
	}

}
