/*
 * Entry point for the version 1 JSON data format. It either picks the compact or the flat writer
 * from the options and delegates to it, or writes an error document for a fault. It also holds the
 * error and key-value text builders, static bean, list, source and result helpers that dispatch on
 * the options, and small helpers shared with the flat writer: property names, null-to-empty
 * strings and quoting.
 */
package net.sf.ixririo.data.format.v1;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.data.DataFormat;
import net.sf.ixririo.data.DataFormatContext;
import net.sf.ixririo.data.InvalidField;
import net.sf.ixririo.data.InvalidForm;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.data.SourceData;
import net.sf.ixririo.data.Status;
import net.sf.ixririo.data.format.DataJSONFormat;
import net.sf.ixririo.format.JSONConstants;
import net.sf.ixririo.util.FormUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataJSONFormatV1 implements DataFormat<String> {
    private static Logger _logger = LoggerFactory.getLogger(DataJSONFormatV1.class);

    private ResultData _data;
    /**
     * Only set by the ResultData constructors. The fault constructor leaves it null, and format
     * never reads it in that case because the fault branch is taken first.
     */
    private DataJSONFormat.Options _options;
    private XMLFormException _fault;
    private String _result = null;

    public DataJSONFormatV1(ResultData data) {
        this(data , new DataJSONFormat.Options());
    }

    public DataJSONFormatV1(ResultData data , DataJSONFormat.Options options) {
        _options = options;
        _data = data;
    }

    public DataJSONFormatV1(XMLFormException fault) {
    	_fault = fault;
    }

    /**
     * Each call builds a fresh writer with the options' indent, so the compact or flat choice is
     * made on every call.
     */
    public String format(DataFormatContext ctx) {
        if (_fault != null)
            _result = buildErrors(_fault);
        else {
            if (_options.isCompact()) {
                DataCompactJSONFormatV1 com = new DataCompactJSONFormatV1(_data);
                com.setIndent(_options.getIndent());
                _result = com.format(ctx);
            }else {
                DataFlatJSONFormatV1 flat = new DataFlatJSONFormatV1(_data);
                flat.setIndent(_options.getIndent());
                _result = flat.format(ctx);
            }
        }
        return _result;
    }

    /**
     * Falls back to hand-built JSON when the JSONObject build fails. The fallback holds the fault
     * code, the "invalidform" body type and the JSONException message as fault string, but has no
     * body.
     */
    public static String buildErrors(XMLFormException exp) {
        try {
	        return buildError(exp);
    	}catch(JSONException e) {
            StringBuffer sb = new StringBuffer();
            sb.append("{\"").append("version").append("\":\"").append(JSONConstants.VERSION_1_0).append("\",\"head\":{");
            sb.append("\"").append("faultcode").append("\":\"").append(exp.getFaultCode()).append("\",");
            sb.append("\"").append("bodytype").append("\":\"").append("invalidform").append("\",");
            sb.append("\"").append("faultstring").append("\":")
            	.append(JSONObject.quote(e.getMessage()));
            sb.append("}}");
   	        return sb.toString();
    	}
    }

    private static String buildError(XMLFormException exp) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("version" , JSONConstants.VERSION_1_0);
        JSONObject headObj = new JSONObject();
        obj.put("head", headObj);
        headObj.put("faultcode", exp.getFaultCode());
        // A null fault string is written as "", so the key is always present.
        headObj.put("faultstring", exp.getFaultString() == null? "" : exp.getFaultString());
        headObj.put("bodytype", "invalidform");

        if (exp == null) {
            obj.put("body", new JSONArray());
            return obj.toString();
        }
        // The body is an array of invalid forms, each listing its field errors.
        obj.put("body", buildInvalidForms(exp.getInvalidForms()));
        return obj.toString();
    }

    private static JSONArray buildInvalidForms(InvalidForm[] invalidForms) throws JSONException {
        JSONArray forms  = new JSONArray();
        for(int i=0; i < invalidForms.length; i++) {
            JSONObject form= new JSONObject();
            InvalidForm invalidForm = invalidForms[i];

            String id = invalidForm.getId();
            if (id != null && id.length() > 0)
            	form.put("@id", id);

            InvalidField[] invalidFields = invalidForm.getInvalidFields();
            for(int j=0; j < invalidFields.length; j++) {
                InvalidField f = invalidFields[j];
                InvalidForm[] ff = f.getInvalidForms();
                if (ff.length == 0)
                	form.put(f.getName(), f.getError());
                else {
                	form.put(f.getName(), buildInvalidForms(ff));
                }
            }
            forms.put(form);
        }
        return forms;
    }

    /**
     * Builds an error document directly as text with an empty body; msg is escaped and quoted by
     * JSONObject.quote.
     */
    public static String buildError(String code, String msg) {
        StringBuffer sb = new StringBuffer();
        sb.append("{\"").append("version").append("\":\"").append(JSONConstants.VERSION_1_0).append("\",\"head\":{");
        sb.append("\"").append("faultcode").append("\":\"").append(code).append("\",");
        sb.append("\"").append("bodytype").append("\":\"").append("invalidform").append("\",");
        sb.append("\"").append("faultstring").append("\":").append(quote(msg)).append("},");
        sb.append("\"").append("body").append("\":[]}");
        return sb.toString();
    }

    /**
     * Defaults to the compact body layout.
     */
    public static String buildKeyValue(String name, String value, String msg) {
    	return buildKeyValue(true, name, value, msg);
    }

    public static String buildKeyValue(boolean compact, String name, String value, String msg) {
        StringBuffer sb = new StringBuffer();
        sb.append("{\"").append("version").append("\":\"").append(JSONConstants.VERSION_1_0).append("\",\"head\":{");
        sb.append("\"").append("faultcode").append("\":\"").append("ok").append("\",");
        sb.append("\"").append("faultstring").append("\":").append(quote(msg)).append(",");
        // the bodytype follows the body and the compact body names the head form "f1"
        sb.append("\"").append("bodytype").append("\":\"").append(compact ? "compact" : "flat").append("\",");
        sb.append("\"").append("forms").append("\":{\"f1\":{\"").append("fields").append("\":[\"@id\",\"" + name + "\"]}}},");

        if(compact) {
            sb.append("\"body\":{\"form\":\"f1\",\"data\":[[\"S1\"," + JSONObject.quote(value) + "]]}}");
        }else {
        	sb.append("\"body\":[{\"" + name + "\":" +  quote(value) + "}]}");
        }

        return sb.toString();
    }

    /**
     * This and the next three helpers only choose the compact or the flat writer's static method
     * from options.isCompact().
     */
    public static String beanToJson(Object data , DataJSONFormat.Options options) {
        if (options.isCompact())
            return DataCompactJSONFormatV1.beanToJson(data);
        return DataFlatJSONFormatV1.beanToJson(data);
    }

    public static String listToJson(List data , DataJSONFormat.Options options) {
        if (options.isCompact())
            return DataCompactJSONFormatV1.listToJson(data);
        return DataFlatJSONFormatV1.listToJson(data);
    }

    public static String sourceToJson(SourceData data , DataJSONFormat.Options options) {
        if (options.isCompact())
            return DataCompactJSONFormatV1.sourceToJson(data);
        return DataFlatJSONFormatV1.sourceToJson(data);
    }

    public static String resultToJson(ResultData data , DataJSONFormat.Options options) {
        if (options.isCompact())
            return DataCompactJSONFormatV1.resultToJson(data);
        return DataFlatJSONFormatV1.resultToJson(data);
    }

    /**
     * Keeps only the properties that have a setter and are not typed Status; parseNames in the
     * flat writer uses the result as row keys.
     */
    static List getPropertyNames(Object value) {
        PropertyDescriptor[] pd = FormUtils.getBeanPropertyDescriptors(value.getClass());
        List ns = new ArrayList(pd.length);
        for(int i = 0; i < pd.length; i++) {
            if ( pd[i].getWriteMethod() == null )
                continue;
            if (pd[i].getPropertyType().equals(Status.class))
                continue;
            ns.add(pd[i].getName());
        }
        return ns;
    }
    
    /**
     * Ignores value and returns str, or "" when str is null.
     */
    static Object toStr(Object value, String str)  {
        return str == null? "" : str;
    }

    static String quote(String msg) {
        return JSONObject.quote(msg);
    }

    /**
     * Maps a null string to "" and returns any other string unchanged.
     */
    static Object faultString(String str) {
        return str == null? "" : str;
    }
}
