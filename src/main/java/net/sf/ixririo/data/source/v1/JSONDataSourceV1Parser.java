/*
 * Turns a JSON object in format version 1.0 into form data objects, a single query, or a form
 * exception, guided by the XMLForm definition in the parse context. parse stores the context in
 * fields and then calls parseJson. parseJson reads the optional "head" to get source infos,
 * per-form column lists and the body type, then dispatches on that body type. The compact
 * (default) and flat readers recurse into subforms one level deeper, creating a SourceInfo per
 * object linked to its parent. They run uniqueness and form checks when the infos allow checking.
 * parse must run before the other methods, which read the fields it sets.
 */
package net.sf.ixririo.data.source.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.data.DataHelper;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.SourceInfo;
import net.sf.ixririo.data.SourceParseContext;
import net.sf.ixririo.data.Status;
import net.sf.ixririo.data.impl.JsonDataHelper;
import net.sf.ixririo.data.impl.JsonQueryValueConverter;
import net.sf.ixririo.data.impl.ParseDataSourceInfosImpl;
import net.sf.ixririo.data.impl.ParseDataSourceResult;
import net.sf.ixririo.data.impl.SequenceId;
import net.sf.ixririo.data.impl.SourceHelper;
import net.sf.ixririo.form.Field;
import net.sf.ixririo.form.Form;
import net.sf.ixririo.form.Subform;
import net.sf.ixririo.form.XMLForm;
import net.sf.ixririo.query.Query;
import net.sf.ixririo.type.IType;
import net.sf.ixririo.type.TypeContext;
import net.sf.ixririo.type.impl.TypeContextImpl;
import net.sf.ixririo.util.ErrorValuePair;
import net.sf.ixririo.util.FormUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class JSONDataSourceV1Parser
{
    private static Logger        _logger         = LoggerFactory
                                                         .getLogger(JSONDataSourceV1Parser.class);

    /**
     * The whole JSON document given at construction; parseJson reads "version", "head" and "body"
     * from it.
     */
    private JSONObject           _json;
    private XMLForm              _formDef;
    private LocaleContext        _localeContext;
    /**
     * Receives the version, the head's source infos and any errors found during checks; parse
     * inspects it once the body is read.
     */
    private ParseDataSourceInfosImpl    _infos;
    private SourceParseContext    _parseContext;
    /**
     * Built anew on each parse call from the locale, source type and function provider, and shared
     * by every field conversion in that call.
     */
    private TypeContext          _typeContext;
    private SequenceId           _seqId          = new SequenceId();

    public JSONDataSourceV1Parser(JSONObject obj) {
        _json = obj;
    }

    /**
     * Both structural JSON errors and errors recorded in the infos surface as a
     * DataSourceException carrying the infos' invalid forms. No partial data is returned alongside
     * them.
     */
    public ParseDataSourceResult parse(
            SourceParseContext parseContext, ParseDataSourceInfosImpl infos, 
            Set<String> bodyTypes) throws DataSourceException
    {
        this._parseContext = parseContext;
        this._formDef = parseContext.getForm();
        this._localeContext = parseContext.getLocaleContext();
        this._infos = infos;
        // Set before anything is read, so the infos report version 1.0 even when parsing later
        // fails.
        this._infos.setVersion("1.0");
        this._typeContext = new TypeContextImpl(_localeContext, parseContext.getSourceType(), parseContext.getFunctionProvider());
        Object data = null;
        try {
            data = parseJson(bodyTypes);
            // Field and form checks record problems in the infos instead of throwing. This turns a
            // fully read body with recorded errors into an exception.
            if (_infos.hasError()) {
                throw new DataSourceException(_infos.getInvalidForms());
            }
        } catch (JSONException e) {
            throw new DataSourceException(e, _infos.getInvalidForms());
        }
        // The invalidform body arrives already wrapped in a result, while the query, flat, compact
        // and empty cases return lists that are wrapped here.
        if (data instanceof ParseDataSourceResult)
            return (ParseDataSourceResult)data;
        if (data instanceof XMLFormException)
            return new ParseDataSourceResult((XMLFormException)data);
        else
            return new ParseDataSourceResult((List)data);
    }

    @SuppressWarnings("unchecked")
    private Object parseJson(Set<String> bodyTypes) throws JSONException, DataSourceException
    {
        JSONObject obj = _json;
        // The version key is optional; when present it must be exactly "1.0", so "1" or "2.0" is
        // rejected.
        if (obj.has("version")) {
            String ver = obj.getString("version");
            if (!"1.0".equals(ver))
                throw new DataSourceException("Not support format version: " + ver, _infos.getInvalidForms());
        }
        // Stays empty unless the head has "forms" and a form definition is set. A compact body
        // with "form" and "data" then fails its form lookup with a JSONException, which parse
        // wraps.
        JSONObject formsObj = new JSONObject();
        // Used when the head or its "bodytype" key is absent.
        String bodyType = "compact";
        if (obj.has("head")) {
            JSONObject headObj = obj.getJSONObject("head");
            JsonDataHelper.parseSourceInfos(headObj, _infos);
            if (headObj.has("forms") && _formDef != null)
                formsObj = headObj.getJSONObject("forms");
            if (headObj.has("bodytype"))
                bodyType = headObj.getString("bodytype");
        }
        
        // The body type is checked against the caller's allowed set before any body is read.
        SourceHelper.checkBodyTypes(bodyTypes, bodyType);
        
        // The whole document, not just the body, is handed over, and this works even without a
        // form definition.
        if ("invalidform".equals(bodyType)) {
            return new ParseDataSourceResult(JsonDataHelper.parseFormException(obj));
        }
        // Both maps are keyed by form name and shared by the whole compact recursion, so each
        // form's column layout is read from the head only once.
        Map attIdx = new HashMap();
        Map fieldNames = new HashMap(0);
        // Without a form definition or a body there is nothing to map onto, so the result is an
        // empty list.
        if (_formDef != null && obj.has("body")) {
            Object body = obj.get("body");
            if ("query".equals(bodyType)) {
                if (!(body instanceof JSONObject))
                    throw new DataSourceException("Invalid data format: body must by json object", _infos.getInvalidForms());
                return parseQuery(_formDef.getRootForm(), (JSONObject) body);
                
            } else if ("flat".equals(bodyType)) {
                if (!(body instanceof JSONArray))
                    throw new DataSourceException("Invalid data format: body must by json array", _infos.getInvalidForms());
                // The root call uses level 0 and has no subform name, parent info or parent
                // object.
                return parseFlatList(0, null, _formDef.getRootForm(), null, null, (JSONArray) body );
                
            } else {
                if (!(body instanceof JSONObject))
                    throw new DataSourceException("Invalid data format: body must by json object", _infos.getInvalidForms());
                return parseCompactList(formsObj, fieldNames, attIdx, 0, null, _formDef.getRootForm(), null, null, (JSONObject) body);
            }
        } else {
            return new ArrayList();
        }
    }
    // att[0] receives the column of "@id", att[1] the column of "@status"
    private List parseCompactFieldNames(Form form, JSONArray fieldNames, 
            int[] att) throws JSONException
    {
        // Each column naming a field or subform of the form becomes an Entry. The "@id" and
        // "@status" columns go into att instead, and unknown names are logged and dropped. The
        // list can therefore be shorter than the array, while each Entry keeps its original column
        // index. Example: ["@id","name","bogus","items"], with name a field and items a subform,
        // gives att[0]=0 and entries name(idx 1, type 1) and items(idx 3, type 2).
        List nameList = new ArrayList(fieldNames.length());
        for (int i = 0; i < fieldNames.length(); i++) {
            String name = fieldNames.getString(i);
            if ("@id".equals(name)) {
                att[0] = i;
                
            } else if ("@status".equals(name)) {
                att[1] = i;
                
            } else {
                Entry e = new Entry();
                e.name = name;
                e.idx = i;
                if (form.getFields().containsKey(name)) {
                    e.type = 1;
                    nameList.add(e);
                    
                } else if (form.getSubforms().containsKey(name)) {
                    e.type = 2;
                    nameList.add(e);
                    
                } else {
                    _logger.warn("Invalid field: " + name);
                }
            }
        }
        return nameList;
    }
    
    /**
     * arrayObj has the shape {"form": key into formsObj, "data": array of row arrays}; if either
     * key is missing the result is an empty list.
     */
    private List parseCompactList(JSONObject formsObj, Map fieldNames, Map attIdx, int level, String sfName, Form form, 
            SourceInfo pinfo, Object parent, JSONObject arrayObj) throws JSONException
    {
        if (!arrayObj.has("form") || !arrayObj.has("data"))
            return new ArrayList(0);
        
        // The cache key is the form's own name, not the "form" key, so the first layout read for a
        // form is reused by every later list of that form.
        if (!fieldNames.containsKey(form.getName())) {
            List nameList = new ArrayList(0);
            int[] att = {-1, -1};
            JSONArray fns = null;
            JSONObject tmpForm = formsObj.getJSONObject(arrayObj.getString("form"));
            fns = tmpForm.getJSONArray("fields");
            
            nameList = parseCompactFieldNames(form, fns, att);
            fieldNames.put(form.getName(), nameList);
            attIdx.put(form.getName(), att);
        }
        
        JSONArray array = arrayObj.getJSONArray("data");
        List result = new ArrayList(array.length());
        for (int i = 0; i < array.length(); i++) {
            result.add(parseCompactObject(formsObj, fieldNames, attIdx, level, sfName, form, pinfo, parent, array
                    .getJSONArray(i)));
        }
        // Runs only after all rows exist, since uniqueness is judged across the whole list.
        if (_infos.isAllowCheck())
            SourceHelper.checkListUniques(_localeContext, form, _infos, result);
        return result;
    }
    
    
    private Object parseCompactObject(JSONObject formsObj, Map fieldNames, Map attIdx, int level, String sfName,
            Form form, SourceInfo pinfo, Object parent, JSONArray srcObj) throws JSONException
    {
        // Relies on parseCompactList having cached this form's layout and id/status columns before
        // any row is read.
        List nameList = (List)fieldNames.get(form.getName());
        int[] att = (int[])attIdx.get(form.getName());
        
        Object resultObj = DataHelper.createObject(form.getFormClass());
        SourceInfo info = _infos.createSourceInfo(parent, sfName, resultObj);
        
        // An index of -1 means the head listed no such column. A status string must match a Status
        // constant name exactly, or Enum.valueOf throws IllegalArgumentException, which is not a
        // JSONException.
        if (att[0] >= 0)
            info.setId(srcObj.getString(att[0]));
        if (att[1] >= 0)
            info.setStatus(Status.valueOf(srcObj.getString(att[1])));
        
        info.setLevel(level);
        info.setForm(form);

        Set<String> infoFieldNames = info.getFieldNames();
        Set<String> infoSubformNames = info.getSubformNames();
        int nameSize = nameList.size();
        for (int n = 0; n < nameSize; n++) {
            Entry en = (Entry) nameList.get(n);
            if (en.type == 1) {
                Field field = form.getFields().get(en.name);

                //parse field value parts
                String valStr = null;
                String text = null;
                // A cell is either a [value, text] array, JSON null, or a scalar taken by
                // toString. For example, ["3","three"] gives value "3" and text "three", while 3
                // gives "3" and no text.
                Object obj = srcObj.get(en.idx);
                if (obj instanceof JSONArray) {
                    JSONArray arrObj = (JSONArray)obj;
                    if (arrObj.length() > 0) {
                        valStr = arrObj.getString(0);
                        if (arrObj.length() > 1)
                            text = arrObj.getString(1);
                    }
                } else if (obj == JSONObject.NULL) {
                    valStr = null;
                } else {
                    valStr = obj.toString();
                }
                
                ErrorValuePair evp = SourceHelper.parseFieldValue(_parseContext.getBaseTypeProvider(), _typeContext, field, info, valStr);
                // A value that fails to convert is skipped: the field stays unset and its name is
                // left out of the info's field names.
                if (evp.getError() != IType.NO_ERROR)
                    continue;
                
                infoFieldNames.add(en.name);
                SourceHelper.setFieldValue(_parseContext.getBaseTypeProvider(), resultObj, field.getName(), null, evp.getValue());
                SourceHelper.setTextField(resultObj, field, text, info);

            } else {
                info.getSubformNames().add(en.name);
                Subform sf = form.getSubforms().get(en.name);
                // A subform cell must itself be a {form, data} object. It is parsed one level
                // deeper with this row's info and object as parent, and its form is looked up in
                // the definition by the subform's form name.
                JSONObject sfObj = srcObj.getJSONObject(en.idx);
                List value = parseCompactList(formsObj, fieldNames, attIdx, 
                        level + 1, sf.getName(), _formDef.getForms().get(sf.getForm()), info, resultObj, sfObj);
                // The summary is optional and is stored only when the subform object carries one.
                if (sfObj.has("summary"))
                    SourceHelper.setSummaryField(resultObj, sf, sfObj.getString("summary"), info);
                infoSubformNames.add(en.name);
                DataHelper.setValue(resultObj, sf.getName(), value);
            }
        }
        // Runs after every column is set, so the checks see the complete object, including its
        // child lists.
        if (_infos.isAllowCheck())
            SourceHelper.checkForm(_parseContext, _formDef, form, _infos, info, resultObj);
        
        return resultObj;
    }
    
    @SuppressWarnings("unchecked")
    private List parseFlatList(int level, String sfName, Form form, SourceInfo pinfo, Object parent, JSONArray array) throws JSONException
    {
        // Each element must be a JSON object describing one row; anything else makes getJSONObject
        // throw.
        List result = new ArrayList(array.length());
        for (int i = 0; i < array.length(); i++) {
            result.add(parseFlatObject(level, sfName, form, pinfo, parent, array.getJSONObject(i)));
        }
        if (_infos.isAllowCheck())
            SourceHelper.checkListUniques(_localeContext, form, _infos, result);
        return result;
    }
    
    @SuppressWarnings("unchecked")
    private Object parseFlatObject(int level, String sfName, Form form, SourceInfo pinfo, Object parent, JSONObject srcObj) throws JSONException
    {
        Object resultObj = DataHelper.createObject(form.getFormClass());
        SourceInfo info = _infos.createSourceInfo(parent, sfName, resultObj);
        info.setLevel(level);
        info.setForm(form);
        
        Set<String> infoFieldNames = info.getFieldNames();
        Set<String> infoSubformNames = info.getSubformNames();
        // Keys are handled in the JSONObject's iteration order. A name is tried as a field first,
        // then as a subform, then as "@id" or "@status". Any other key is ignored without the
        // warning the compact reader logs.
        Iterator it = srcObj.keys();
        while (it.hasNext()) {
            String name = (String)it.next();
            Field field = form.getFields().get(name);
            if (field != null) {
                String valStr = null;
                String text = null;
                Object obj = srcObj.get(name);
                if (obj instanceof JSONArray) {
                    JSONArray arrObj = (JSONArray)obj;
                    if (arrObj.length() > 0) {
                        // Unlike the compact reader, the first element may be null or non-string.
                        // For example, [12.5,"12.5 kg"] yields value "12.5" and text "12.5 kg".
                        valStr = arrObj.isNull(0) ? null : arrObj.get(0).toString();
                        if (arrObj.length() > 1)
                            text = arrObj.getString(1);
                    }
                } else if (obj == JSONObject.NULL) {
                    valStr = null;
                } else {
                    valStr = obj.toString();
                }
                
                ErrorValuePair evp = SourceHelper.parseFieldValue(_parseContext.getBaseTypeProvider(), _typeContext, 
                        field, info, valStr);
                // As in the compact reader, an unconvertible value leaves the field unset and
                // unrecorded.
                if (evp.getError() != IType.NO_ERROR)
                    continue;
                
                infoFieldNames.add(name);
                SourceHelper.setFieldValue(_parseContext.getBaseTypeProvider(), resultObj, field.getName(), null, evp.getValue());
                SourceHelper.setTextField(resultObj, field, text, info);

            } else {
                Subform sf = form.getSubforms().get(name);
                if (sf != null) {
                    // A subform's value must be an array of row objects, and its summary sits
                    // beside it under "<name>-summary", such as "items-summary".
                    JSONArray sfObj = srcObj.getJSONArray(name);
                    List value = parseFlatList(level + 1, sf.getName(), _formDef.getForms().get(sf.getForm()), info, resultObj, sfObj);
                    String sumName = name + "-summary";
                    if (srcObj.has(sumName))
                        SourceHelper.setSummaryField(resultObj, sf, srcObj.getString(sumName), info);
                    
                    infoSubformNames.add(name);
                    DataHelper.setValue(resultObj, sf.getName(), value);
                    
                } else if("@id".equals(name)) {
                    info.setId(srcObj.getString(name));
                    
                } else if("@status".equals(name)) {
                    info.setStatus(Status.valueOf(srcObj.getString(name)));
                }
            }
        }
        // Checked only after all keys are read, so the result does not depend on key order.
        if (_infos.isAllowCheck())
            SourceHelper.checkForm(_parseContext, _formDef, form, _infos, info, resultObj);
        
        return resultObj;
    }
    
    /**
     * One Query is built from queryObj, and the converter maps each named value onto the field's
     * type. All conversions share one SourceInfo created over a fresh HashMap rather than a form
     * object. The query is returned as the only element of a list.
     */
    private List parseQuery(final Form form, JSONObject queryObj) throws JSONException
    {
        final SourceInfo info = _infos.createSourceInfo(new HashMap());
        
        JsonQueryValueConverter converter = new JsonQueryValueConverter() {
            @Override
            public boolean isValidField(String fieldName) {
                // parseJson passes the root form as form, so this check and convert look at the
                // same fields.
                return _formDef.getRootForm().getFields().containsKey(fieldName);
            }
            @SuppressWarnings("unchecked")
            @Override
            public Object convert(String fieldName, Object value) {
                Field field = form.getFields().get(fieldName);
                String valStr = null;
                // A value arrives in the same shapes as a field cell, but only the first element
                // of an array is used and any display text is dropped.
                if (value instanceof JSONArray) {
                    JSONArray arrObj = (JSONArray)value;
                    if (arrObj.length() > 0) {
                        valStr = arrObj.getString(0);
                    }
                } else if (value == JSONObject.NULL) {
                    valStr = null;
                } else {
                    valStr = value.toString();
                }
                
                ErrorValuePair evp = SourceHelper.parseFieldValue(_parseContext.getBaseTypeProvider(), _typeContext, 
                        field, info, valStr);
                // A value that fails to convert becomes null instead of aborting the whole query.
                if (evp.getError() != IType.NO_ERROR)
                    return null;
                else {
                    return FormUtils.tryToEnum(form.getFormClass(), fieldName, evp.getValue());
                }
            }
        };
        Query query = JsonDataHelper.parseQuery(converter, queryObj);
        List list = new ArrayList(1);
        list.add(query);
        return list;
    }
    
    /**
     * Copies each top-level key of obj, with its getString value, into a new map; nested objects
     * are not walked.
     */
    private Map<String, String> parseMeta(JSONObject obj)
    {
        Map res = new HashMap();
        Iterator it = obj.keys();
        while (it.hasNext()) {
            String name = (String)it.next();
            String value = obj.getString(name);
            res.put(name, value);
        }
        return res;
    }

    // type: 1 = field, 2 = subform
    private class Entry
    {
        int     type;
        int     idx;
        /**
         * A field or subform name of the form, matching the head's column name.
         */
        String  name;
    }
}
