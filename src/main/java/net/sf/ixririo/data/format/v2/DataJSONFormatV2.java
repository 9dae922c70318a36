/*
 * Renders form result data, or a form fault, as version "2.0" JSON strings. format takes one of
 * three paths. If a fault was given, it builds an error document. Otherwise the options' compact
 * flag hands the data to the compact or the flat formatter, and the text is kept in _result. The
 * static helpers build error and single key/value documents by hand, and the four *ToJson methods
 * dispatch on the same compact flag.
 */
package net.sf.ixririo.data.format.v2;

import java.util.List;

import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.data.DataFormat;
import net.sf.ixririo.data.DataFormatContext;
import net.sf.ixririo.data.InvalidField;
import net.sf.ixririo.data.InvalidForm;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.data.SourceData;
import net.sf.ixririo.data.format.DataJSONFormat.Options;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataJSONFormatV2 implements DataFormat<String> {
	
	static private Logger _logger = LoggerFactory.getLogger(DataJSONFormatV2.class);
	
	private ResultData _data;
	private Options _options;
	/**
	 * Set only by the fault constructor, which leaves _data and _options null.
	 */
	private XMLFormException _fault;
	private String _result = null;
	
	
	public DataJSONFormatV2(ResultData data) {
		this(data, new Options());
	}
	
	public DataJSONFormatV2(ResultData data, Options options) {
		_options = options;
		_data = data;
	}
	
	public DataJSONFormatV2(XMLFormException fault) {
		_fault = fault;
	}
	
	@Override
	public String format(DataFormatContext ctx) {
		
		// Checked before the options because the fault constructor leaves _options null, so
		// calling isCompact first would throw a NullPointerException.
		if (_fault != null) {
			_result = buildErrors(_fault);
		} 
		else if (_options.isCompact()) {
			DataCompactJSONFormatV2 com = new DataCompactJSONFormatV2(_data, _options);
			_result = com.format(ctx);
		}
		else {
			DataFlatJSONFormatV2 flat = new DataFlatJSONFormatV2(_data, _options);
			_result = flat.format(ctx);
		}
		
		return _result;
	}
	
	
	
	/**
	 * Tries the JSONObject-built document first. On JSONException it falls back to a hand-built
	 * document with a head but no body, whose faultstring is the JSON error's message rather than
	 * the fault's own string.
	 */
	public static String buildErrors(XMLFormException exp) {
		try {
			return buildError(exp);
		} catch (JSONException e) {
			StringBuffer sb = new StringBuffer();
			// Only the faultstring value passes through faultString and gets escaped; the fault
			// code is written between literal quotes.
			sb.append("{\"").append("version").append("\":\"").append(MapConstants.VERSION_2_0).append("\",\"head\":{");
			sb.append("\"").append("faultcode").append("\":\"").append(exp.getFaultCode()).append("\",");
			sb.append("\"").append("bodytype").append("\":\"").append("invalidform").append("\",");
			sb.append("\"").append("faultstring").append("\":").append(faultString(e.getMessage())).append("");
			sb.append("}}");
			return sb.toString();
		}
	}
	
	//{"version":"", "head":{"faultcode":"" , "bodytype":"", "faultstring":""}, "body":[{}] }
	private static String buildError(XMLFormException exp) throws JSONException {
		// A null fault string becomes "", so the head always has all three keys.
		JSONObject obj = new JSONObject();
		obj.put("version", MapConstants.VERSION_2_0);
		
		JSONObject headObj = new JSONObject();
		obj.put("head", headObj);
		headObj.put("faultcode", exp.getFaultCode());
		headObj.put("faultstring", exp.getFaultString() == null ? "" : exp.getFaultString());
		
		headObj.put("bodytype", "invalidform");
		if (exp == null) {
			obj.put("body", new JSONArray());
			return obj.toString();
		}
		
		obj.put("body", buildInvalidForms(exp.getInvalidForms()));
		return obj.toString();
	}

	private static JSONArray buildInvalidForms(InvalidForm[] invalidForms) throws JSONException {
		JSONArray forms = new JSONArray();
		for(int i = 0; i < invalidForms.length; i++) {
			JSONObject form = new JSONObject();
			
			InvalidForm invalidForm = invalidForms[i];
			String id = invalidForm.getId();
			if (id != null && id.length() > 0) {
				form.put(MapConstants.ATTR_ID, id);
			}
			
			InvalidField[] invalidFields = invalidForm.getInvalidFields();
			for(int j = 0; j < invalidFields.length; j++) {
				InvalidField invalidField = invalidFields[j];
				InvalidForm[] subForms = invalidField.getInvalidForms();
				if (subForms.length == 0) {
					form.put(invalidField.getName(), invalidField.getError());
				}
				else {
					form.put(invalidField.getName(), buildInvalidForms(subForms));
				}
			}
			
			forms.put(form);
		}
		
		return forms;
	}
	
	/**
	 * Builds an error document with an empty body as plain text, so there is no JSONException
	 * path. Example: code "e1" with a null msg gives
	 * {"version":"2.0","head":{"faultcode":"e1","bodytype":"invalidform","faultstring":""},"body":[]}.
	 */
	public static String buildError(String code, String msg) {
		StringBuffer sb = new StringBuffer();
		sb.append("{\"").append("version").append("\":\"").append(MapConstants.VERSION_2_0).append("\",\"head\":{");
		sb.append("\"").append("faultcode").append("\":\"").append(code).append("\",");
		sb.append("\"").append("bodytype").append("\":\"").append("invalidform").append("\",");
		sb.append("\"").append("faultstring").append("\":").append(faultString(msg)).append("},");
		sb.append("\"").append("body").append("\":[]}");
		return sb.toString();
	}
	
	/**
	 * Defaults to the compact layout.
	 */
	public static String buildKeyValue(String name, String value, String msg) {
		return buildKeyValue(true, name, value, msg);
	}
	
	
	public static String buildKeyValue(boolean compact, String name, String value, String msg) {
		StringBuffer sb = new StringBuffer();
		sb.append("{\"").append("version").append("\":\"").append(MapConstants.VERSION_2_0).append("\",\"head\":{");
		sb.append("\"").append("faultcode").append("\":\"").append("ok").append("\",");
		sb.append("\"").append("faultstring").append("\":").append(faultString(msg)).append(",");
		// the bodytype follows the body, fields are {"name":..} objects and the compact body names
		// the head form "f1"
		sb.append("\"").append("bodytype").append("\":\"").append(compact ? "compact" : "flat").append("\",");
		// The closing braces at the end of this line also close head, so "forms" belongs to head
		// and body follows at the top level.
		sb.append("\"").append("forms").append("\":{\"f1\":{\"").append("fields").append("\":[{\"name\":\"@id\"},{\"name\":\"" + name + "\"}]}}},");
		if (compact) {
			sb.append("\"body\":{\"form\":\"f1\",\"type\":\"array\",\"data\":[[\"S1\"," + JSONObject.quote(value) + "]]}}");
		} else {
			sb.append("\"body\":[{\""+ name +"\":"+faultString(value)+"}]}");
		}
		return sb.toString();
	}
	
	/**
	 * Each of the four *ToJson helpers picks compact or flat only from options.isCompact().
	 */
	public static String beanToJson(Object data, Options options) {
		if (options.isCompact()) {
			return DataCompactJSONFormatV2.beanToJson(data, options);
		}
		else {
			return DataFlatJSONFormatV2.beanToJson(data, options);
		}
	}

	public static String listToJson(List data, Options options) {
		if (options.isCompact()) {
			return DataCompactJSONFormatV2.listToJson(data, options);
		} else {
			return DataFlatJSONFormatV2.listToJson(data, options);
		}
	}

	public static String sourceToJson(SourceData data, Options options) {
		if (options.isCompact()) {
			return DataCompactJSONFormatV2.sourceToJson(data, options);
		}
		else {
			return DataFlatJSONFormatV2.sourceToJson(data, options);
		}
	}

	public static String resultToJson(ResultData data, Options options) {
		if (options.isCompact()) {
			return DataCompactJSONFormatV2.resultToJson(data, options);
		} else {
			return DataFlatJSONFormatV2.resultToJson(data, options);
		}
	}
	
	/**
	 * Returns a complete quoted JSON literal, with null read as "", so callers append it without
	 * adding quotes; for example a"b becomes "a\"b".
	 */
	private static Object faultString(String message) {
		return JSONObject.quote(message == null ? "" : message);
	}
}
