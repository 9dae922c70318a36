/*
 * Parses a JSON string into ResultData for the form in the parse context, sending "1.0" to V1 and
 * every other version to V2. The instance method checks the document's version against the form
 * before dispatching. The static method works without a form, so it does no version check and uses
 * the formless result handlers.
 */
package net.sf.ixririo.data.source;

import net.sf.ixririo.data.DataSource;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.data.SourceParseContext;
import net.sf.ixririo.data.impl.JsonDataHelper;
import net.sf.ixririo.data.impl.VersionHelper;
import net.sf.ixririo.data.source.v1.FormlessJSONResultSourceV1;
import net.sf.ixririo.data.source.v1.JSONResultSourceV1;
import net.sf.ixririo.data.source.v2.FormlessJSONResultSourceV2;
import net.sf.ixririo.data.source.v2.JSONResultSourceV2;

import org.json.JSONObject;

public class JSONResultSource implements DataSource<ResultData>{

	private String _jsonString;
	
	public JSONResultSource(String json){
		_jsonString = json;
	}

	@Override
	public ResultData parse(SourceParseContext parseContext) throws DataSourceException {
		JSONObject obj = JsonDataHelper.parseJsonObject(_jsonString);
		String version = obj.getString("version");
		// Checked before dispatch, so both version handlers see only versions accepted here.
		VersionHelper.checkRequestVersion(parseContext.getForm(), version);
		if("1.0".equals(version)){
			JSONResultSourceV1 v1 = new JSONResultSourceV1(obj);
			return v1.parse(parseContext);
		}
		JSONResultSourceV2 v2 = new JSONResultSourceV2(obj);
		return v2.parse(parseContext);
	}

	public static ResultData parse(String jsonString) throws DataSourceException{
		JSONObject obj = JsonDataHelper.parseJsonObject(jsonString);
		String version = obj.getString("version");
		if("1.0".equals(version)){
			return FormlessJSONResultSourceV1.parse(obj);
		}
		// No form is available, so both branches use the formless handlers.
		return FormlessJSONResultSourceV2.parse(obj);
	}
}
