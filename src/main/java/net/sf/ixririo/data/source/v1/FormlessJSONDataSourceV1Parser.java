/*
 * Parses a formless version 1 JSON document with a head and a body into a list of records, a query
 * or invalid-form data. The head's bodytype picks the path: compact, the default, looks up each
 * form's field list under head.forms and reads every record as a positional array; flat reads
 * every record as a JSON object keyed by field name; query and invalidform defer to
 * JsonDataHelper. Nested lists recurse with the property's class as the record class, and each
 * record gets a SourceInfo from the shared infos for its @id and @status. In compact mode the
 * field-name and attribute-index caches, keyed by form name, are shared across the whole
 * recursion.
 */
package net.sf.ixririo.data.source.v1;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.ixririo.data.DataHelper;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.SourceInfo;
import net.sf.ixririo.data.Status;
import net.sf.ixririo.data.impl.JsonDataHelper;
import net.sf.ixririo.data.impl.JsonQueryValueConverter;
import net.sf.ixririo.data.impl.ParseDataSourceInfos;
import net.sf.ixririo.data.impl.ParseDataSourceInfosImpl;
import net.sf.ixririo.data.impl.ParseDataSourceResult;
import net.sf.ixririo.data.impl.SourceHelper;
import net.sf.ixririo.impl.DefaultBaseTypeProvider;
import net.sf.ixririo.query.Query;
import net.sf.ixririo.type.BaseTypeProvider;
import net.sf.ixririo.util.FormUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FormlessJSONDataSourceV1Parser {

    /**
     * Shared with the FormlessJSON source classes, whose static parse methods have no parse
     * context to take a provider from.
     */
    static DefaultBaseTypeProvider defaultBaseTypeProvider = new DefaultBaseTypeProvider();


    /**
     * JSON structure errors, such as a missing key or a value of the wrong type, become
     * IllegalArgumentException carrying only the message; DataSourceException passes through
     * unchanged.
     */
    public static ParseDataSourceResult parseSourceData(JSONObject json, Class cls, BaseTypeProvider typeProvider,
                                                        ParseDataSourceInfosImpl infos, Set<String> bodyTypes) throws DataSourceException {
        try {
            return parseJsonSourceData(json, cls, typeProvider, infos,bodyTypes);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getLocalizedMessage());
        }
    }


    private static ParseDataSourceResult parseJsonSourceData(JSONObject obj, Class cls, BaseTypeProvider typeProvider,
                                                             ParseDataSourceInfosImpl infos, Set<String> bodyTypes) throws JSONException, DataSourceException {
        infos.setVersion("1.0");
        // Empty by default so a document without head.forms still parses; a compact body then
        // fails at getJSONObject for its form name with a JSONException.
        JSONObject formsObj = new JSONObject();

        // Compact is used when there is no head or the head names no bodytype.
        String bodyType = "compact";
        if (obj.has("head")) {
            JSONObject headObj = obj.getJSONObject("head");
            JsonDataHelper.parseSourceInfos(headObj, infos);
            if (headObj.has("forms")) {
                formsObj = headObj.getJSONObject("forms");
            }
            if (headObj.has("bodytype")) {
                bodyType = headObj.getString("bodytype");
            }
        }
        // Checks the chosen bodytype against the allowed set before the body is touched; source
        // and result callers pass different sets.
        SourceHelper.checkBodyTypes(bodyTypes,bodyType);

        // A missing body yields an empty list whatever the bodytype, after the head infos have
        // already been recorded.
        if (!obj.has("body")) {
            return new ParseDataSourceResult(new ArrayList());
        }
        Object body = obj.get("body");

        if ("invalidform".equals(bodyType)) {
            if (obj.has("body")) {
                return new ParseDataSourceResult(JsonDataHelper.parseFormException(obj));
            }
        } else if ("query".equals(bodyType)) {
            // Accepts every field name and keeps each value unchanged, since no record class is
            // consulted for queries.
            JsonQueryValueConverter converter = new JsonQueryValueConverter() {
                public boolean isValidField(String fieldName) {
                    return true;
                }

                public Object convert(String fieldName, Object value) {
                    return value;
                }
            };
            // The body must be a JSON object for this cast.
            Query q = JsonDataHelper.parseQuery(converter, (JSONObject) body);
            // The single query is wrapped in a one-element list so every branch returns a list.
            List querys = new ArrayList();
            querys.add(q);
            return new ParseDataSourceResult(querys);
        } else if ("flat".equals(bodyType)) {
            // A flat body must be a JSON array of objects; parsing starts at level 0 with no
            // parent.
            List list = parseFlatList( 0, null, (JSONArray) body, cls, infos, typeProvider);
            return new ParseDataSourceResult(list);
        } else {
            // Both maps are keyed by form name and filled lazily by parseCompactList, so each
            // form's fields are resolved once per parse even when nested lists reuse the form.
            Map attIdx = new HashMap();
            Map fieldNames=new HashMap(0);
            // The compact body is an object holding form and data keys.
            List list = parseCompactList(formsObj, fieldNames, attIdx, 0, null, obj.getJSONObject("body"), cls, infos, typeProvider);
            return new ParseDataSourceResult(list);
        }
        return new ParseDataSourceResult(new ArrayList());
    }

    /**
     * One kept field of a compact form: its position in each record array, its name, and the class
     * used for nested records under it.
     */
    private static class Entry {
        int idx;
        String name;
        Class clazz;
    }

    private static List parseFieldNames(String form, JSONArray fieldNames, int[] att,Class cls) throws JSONException {
        List nameList = new ArrayList(fieldNames.length());
        boolean isMap=Map.class.isAssignableFrom(cls);
        for (int i = 0; i < fieldNames.length(); i++) {
            String name = fieldNames.getString(i);
            PropertyDescriptor pd=null;
            // @id and @status are no bean properties; they go into att.
            if (!isMap && !"@id".equals(name) && !"@status".equals(name)) {
                pd=FormUtils.getBeanPropertyDescriptor(cls, name);
                if (pd == null) {
                    continue;
                }
            }
            if ("@id".equals(name)) {
                att[0] = i;
            } else if ("@status".equals(name)) {
                att[1] = i;
            } else {
                Entry e=new Entry();
                e.name=name;
                e.idx=i;
                if(isMap){
                    e.clazz=HashMap.class;
                }else {
                    // The record class of a list property is its item class.
                    e.clazz=FormUtils.getBeanPropertyClass(pd);
                }
                nameList.add(e);
            }
        }
        return nameList;
    }

    /**
     * Reads one compact list object of the form {form, data}; an object missing either key gives
     * an empty list. A form's field list is parsed once and cached in fieldNames and attIdx, so
     * the record class at the first use of a form decides which bean fields are kept for every
     * later use.
     */
    private static List parseCompactList(JSONObject formsObj, Map fieldNames, Map attIdx,
                                         int level, Object parent, JSONObject arrayObj, Class cls,
                                         ParseDataSourceInfos infos, BaseTypeProvider typeProvider) throws JSONException {
        if (arrayObj.has("form") && arrayObj.has("data")) {
            String form = arrayObj.getString("form");
            if (!fieldNames.containsKey(form)) {
                List nameList = new ArrayList(0);
                int[] att = new int[]{-1,-1};

                JSONArray fns = null;
                // Throws JSONException when head.forms has no entry for this form or the entry
                // lacks fields.
                JSONObject tmpForm = formsObj.getJSONObject(arrayObj.getString("form"));
                fns = tmpForm.getJSONArray("fields");
                nameList = parseFieldNames(form, fns, att,cls);
                fieldNames.put(form, nameList);
                attIdx.put(form, att);
            }
            JSONArray array = arrayObj.getJSONArray("data");
            List result = new ArrayList(array.length());
            for(int i=0;i<array.length();i++){
                // Each data item must itself be a JSON array of values in the form's field order.
                result.add(parseCompactObject(formsObj, fieldNames, attIdx, level, form, parent,array.getJSONArray(i), cls, infos, typeProvider));
            }
            return result;
        }
        return new ArrayList();
    }

    /**
     * Builds one record of class cls from a positional array, using the entries and attribute
     * positions that parseCompactList must already have cached for form.
     */
    private static Object parseCompactObject(JSONObject formsObj, Map fieldNames, Map attIdx,
                                             int level, String form, Object parent, JSONArray srcObj, Class cls,
                                             ParseDataSourceInfos infos, BaseTypeProvider typeProvider) throws JSONException {
        List nameList = (List)fieldNames.get(form);
        int[] att=(int[])attIdx.get(form);

        Object resultObj = DataHelper.createObject(cls);
        SourceInfo info = infos.createSourceInfo(resultObj);
        // A position of -1 means the form has no @id field, so no id is set.
        if (att[0] >= 0) {
            info.setId(srcObj.getString(att[0]));
        }
        if(att[1]>=0) {
            info.setStatus(Status.valueOf(srcObj.getString(att[1])));
        }

        int nameSize=nameList.size();
        for(int n=0;n<nameSize;n++){
            Entry en=(Entry)nameList.get(n);
            Object v = srcObj.get(en.idx);
            // A JSON object in a field slot is a nested compact list, parsed one level deeper with
            // this record as parent and the entry's class as record class.
            if (v instanceof JSONObject) {
                JSONObject sfObj = srcObj.getJSONObject(en.idx);
                List value = parseCompactList(formsObj, fieldNames, attIdx, level + 1, resultObj, sfObj, en.clazz, infos, typeProvider);
                DataHelper.setValue(resultObj, en.name, value);
            }else{
                // A value array collapses to its first element, or to null when empty; for example
                // ["a","b"] sets the field to "a".
                if(v instanceof JSONArray){
                    JSONArray arr=(JSONArray)v;
                    if(arr.length()>0){
                        v=arr.get(0);
                    }else {
                        v=null;
                    }
                }
                // empty turns JSON null and the empty string into null before the value goes to
                // setFieldValue.
                SourceHelper.setFieldValue(typeProvider, resultObj, en.name, null, empty(v));
            }
        }
        return resultObj;
    }

    /**
     * Parses each element of a flat array as one record; every element must be a JSON object or
     * getJSONObject throws.
     */
    private static List parseFlatList(int level, Object parent, JSONArray array, Class cls,
                                      ParseDataSourceInfos infos, BaseTypeProvider typeProvider) throws JSONException {
        List result = new ArrayList(array.length());
        for(int i=0;i<array.length();i++){
            result.add(parseFlatObject(level, parent, array.getJSONObject(i), cls, infos, typeProvider));
        }
        return result;
    }

    private static Object parseFlatObject(int level, Object parent, JSONObject srcObj, Class cls,
                                          ParseDataSourceInfos infos, BaseTypeProvider typeProvider) throws JSONException {
        Object resultObj = DataHelper.createObject(cls);
        SourceInfo info=infos.createSourceInfo(resultObj);
        for (Iterator it = srcObj.keys(); it.hasNext(); ) {
            String name = (String) it.next();
            Object itemObj=srcObj.get(name);
            if ("@id".equals(name)) {
                info.setId(srcObj.getString(name));
            } else if ("@status".equals(name)) {
                info.setStatus(Status.valueOf(srcObj.getString(name)));
            }else if (itemObj instanceof JSONArray) {
                JSONArray sfObj = srcObj.getJSONArray(name);
                if (sfObj.length() > 0) {
                    Object sfItemObj=sfObj.get(0);
                    if(sfItemObj instanceof JSONObject){
                        Class newCls = cls;
                        if (!(resultObj instanceof Map)) {
                            newCls = FormUtils.getBeanPropertyClass(cls, name);
                            if (newCls == null) {
                                continue;
                            }
                        }
                        List value = parseFlatList(level + 1, resultObj, sfObj, newCls, infos, typeProvider);
                        DataHelper.setValue(resultObj, name, value);
                    }else {
                        SourceHelper.setFieldValue(typeProvider, resultObj, name, null, empty(sfObj.get(0)));
                    }
                }
            }else {
                Object obj = srcObj.get(name);
                SourceHelper.setFieldValue(typeProvider, resultObj, name, null, empty(obj));
            }
        }
        return resultObj;
    }

    /**
     * Normalises a raw JSON value: JSONObject.NULL and "" become null, anything else, including
     * whitespace strings and numbers, is returned as is.
     */
    private static Object empty(Object v){
        if(v==JSONObject.NULL){
            return null;
        }
        if(v instanceof String){
            String str=(String)v;
            if(str==null || str.length()==0){
                return null;
            }
        }
        return v;
    }
}
