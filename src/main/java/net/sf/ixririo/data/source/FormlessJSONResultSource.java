/*
 * Turns a JSON string into ResultData without a form, choosing the version 1 handler when
 * "version" is "1.0" and the version 2 handler otherwise. The instance form stores the string and
 * class, then parses on parse(SourceParseContext), passing the context to the chosen handler. The
 * static forms parse immediately with only a class, HashMap when none is given.
 */
package net.sf.ixririo.data.source;

import java.util.HashMap;

import net.sf.ixririo.data.DataSource;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.data.SourceParseContext;
import net.sf.ixririo.data.impl.JsonDataHelper;
import net.sf.ixririo.data.source.v1.FormlessJSONResultSourceV1;
import net.sf.ixririo.data.source.v2.FormlessJSONResultSourceV2;
import net.sf.ixririo.impl.DefaultBaseTypeProvider;

import org.json.JSONObject;

/**
 * Source from a JSON string without a Form instance.
 */
public class FormlessJSONResultSource implements DataSource<ResultData>{
	private static DefaultBaseTypeProvider defaultBaseTypeProvider = new DefaultBaseTypeProvider();
	
	private String _json;
	/**
	 * Class given to the version handler; HashMap unless the two-argument constructor replaces it.
	 */
	private Class _clazz = HashMap.class;
	
	public FormlessJSONResultSource(String jsonString){
		_json = jsonString;
	}
	
	public FormlessJSONResultSource(Class cls, String jsonString){
		_clazz = cls;
		_json = jsonString;
	}

	@Override
	public ResultData parse(SourceParseContext parseContext) throws DataSourceException {
		JSONObject obj = JsonDataHelper.parseJsonObject(_json);
		// Throws from org.json when "version" is absent, before any handler exists.
		String version = obj.getString("version");
		// The class given to the constructor is passed on.
		if("1.0".equals(version)){
			FormlessJSONResultSourceV1 v1 = new FormlessJSONResultSourceV1(_clazz, obj);
			return v1.parse(parseContext);
		}
		// Any version but "1.0" falls through here, e.g. "2.0" or an unrecognised "9.9".
		FormlessJSONResultSourceV2 v2 = new FormlessJSONResultSourceV2(_clazz, obj);
		return v2.parse(parseContext);
	}
	
	public static ResultData parse(String jsonString) throws DataSourceException{
		// Unlike the instance method, the static ones create the JSONObject directly instead of
		// via JsonDataHelper.
		JSONObject obj = new JSONObject(jsonString);
		String version = obj.getString("version");
		if("1.0".equals(version)){
			return FormlessJSONResultSourceV1.parse(HashMap.class, obj);
		}
		return FormlessJSONResultSourceV2.parse(HashMap.class, obj);
	}
	
	public static ResultData parse(Class cls, String jsonString) throws DataSourceException{
		JSONObject obj = new JSONObject(jsonString);
		String version = obj.getString("version");
		if("1.0".equals(version)){
			return FormlessJSONResultSourceV1.parse(cls, obj);
		}
		return FormlessJSONResultSourceV2.parse(cls, obj);
	}
}
