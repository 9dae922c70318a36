/*
 * Parses JSON with no form definition into SourceData by delegating to
 * FormlessJSONDataSourceV2Parser with a target class, HashMap unless another is given, and a base
 * type provider. The instance parse takes the provider from the parse context, while the static
 * parse methods use the parser's default provider. Each call fills a new SourceInfos that is
 * returned with the data.
 */
package net.sf.ixririo.data.source.v2;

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

/**
 * formless data. JSON type json
 */
public class FormlessJSONDataSourceV2 implements DataSource<SourceData> {

    

	
	private JSONObject _json;
	/**
	 * Target class used when the constructor is not given one.
	 */
	private Class _clazz = HashMap.class;

	public FormlessJSONDataSourceV2(JSONObject json) {
		_json = json;
	}
	
	public FormlessJSONDataSourceV2(Class cls ,JSONObject json) {
		_clazz = cls;
		_json = json;
	}
	
	@Override
	public SourceData parse(SourceParseContext parseContext)
			throws DataSourceException {
		
		return parseSourceData(_json, _clazz, parseContext.getBaseTypeProvider());
	}

	
	public static SourceData parse(JSONObject json) throws DataSourceException{
		return parseSourceData(json,HashMap.class,FormlessJSONDataSourceV2Parser.defaultBaseTypeProvider);
	}
	
	public static SourceData parse(Class cls,JSONObject json) throws DataSourceException{
		return parseSourceData(json,cls,FormlessJSONDataSourceV2Parser.defaultBaseTypeProvider);
	}
	
	private static SourceData parseSourceData(JSONObject json,Class cls,BaseTypeProvider typeProvider) throws DataSourceException{
		SourceInfos sourceInfos = new SourceInfos();
		ParseDataSourceInfosImpl infos = new ParseDataSourceInfosImpl(sourceInfos);
		// Which body types are accepted is set by JsonDataHelper's source body types.
		ParseDataSourceResult result = FormlessJSONDataSourceV2Parser.parseSourceData(json,cls,typeProvider,infos,JsonDataHelper.getSourceBodyTypes());
		SourceData sourceData = new SourceData();
		// Only the data of the result is copied, together with the infos filled during parsing.
		sourceData.setData(result.getData());	
		sourceData.setSourceInfos(sourceInfos);
		return sourceData;
	}
	
}
