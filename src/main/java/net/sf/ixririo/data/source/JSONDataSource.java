/*
 * Parses a JSON string against the form held in the parse context, dispatching on "version" to V1
 * for "1.0" and V2 otherwise. The instance parse checks the version against the form before any
 * handler is built. The static parse has no form, so it skips that check and uses the formless
 * handlers.
 */
package net.sf.ixririo.data.source;

import net.sf.ixririo.data.DataSource;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.SourceData;
import net.sf.ixririo.data.SourceParseContext;
import net.sf.ixririo.data.impl.JsonDataHelper;
import net.sf.ixririo.data.impl.VersionHelper;
import net.sf.ixririo.data.source.v1.FormlessJSONDataSourceV1;
import net.sf.ixririo.data.source.v1.JSONDataSourceV1;
import net.sf.ixririo.data.source.v2.FormlessJSONDataSourceV2;
import net.sf.ixririo.data.source.v2.JSONDataSourceV2;

import org.json.JSONObject;

public class JSONDataSource implements DataSource<SourceData>{

	private String _jsonString;
	
	public JSONDataSource(String json){
		_jsonString = json;
	}

	@Override
	public SourceData parse(SourceParseContext parseContext) throws DataSourceException {
		JSONObject obj = JsonDataHelper.parseJsonObject(_jsonString);
		String version = obj.getString("version");
		// The check runs before dispatch, so it applies to both versions alike.
		VersionHelper.checkRequestVersion(parseContext.getForm(), version);
		if("1.0".equals(version)){
			JSONDataSourceV1 v1 = new JSONDataSourceV1(obj);
			return v1.parse(parseContext);
		}
		JSONDataSourceV2 v2 = new JSONDataSourceV2(obj);
		return v2.parse(parseContext);
	}
	
	public static SourceData parse(String json) throws DataSourceException{
		JSONObject obj = JsonDataHelper.parseJsonObject(json);
		String version = obj.getString("version");
		if("1.0".equals(version)){
			return FormlessJSONDataSourceV1.parse(obj);
		}
		// With no form, both branches fall back to the formless handlers.
		return FormlessJSONDataSourceV2.parse(obj);
	}
}
