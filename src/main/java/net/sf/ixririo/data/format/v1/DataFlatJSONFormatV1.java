/*
 * Turns result data into the "flat" JSON layout. The output has a version, a head built by
 * JsonDataHelper, optional attachments, and a body that is an array of row objects keyed by field
 * name. Instance formatting is driven by the form definition: buildJSON starts at the root form
 * and getDataArray recurses into subforms. Each form's field and subform names are cached by form
 * name, and one result-info lookup and one id sequence are shared across the whole call. The
 * static helpers instead take key names from the first row of a plain list of beans or maps, and a
 * one-element counter array supplies ids for rows that have no result info. A fault passed to the
 * constructor replaces all of this with an error document.
 */
package net.sf.ixririo.data.format.v1;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.data.DataFormat;
import net.sf.ixririo.data.DataFormatContext;
import net.sf.ixririo.data.DataHelper;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.data.ResultInfo;
import net.sf.ixririo.data.SourceData;
import net.sf.ixririo.data.Status;
import net.sf.ixririo.data.impl.DataFormatHelper;
import net.sf.ixririo.data.impl.FieldTypeFacet;
import net.sf.ixririo.data.impl.FormatDataResultInfos;
import net.sf.ixririo.data.impl.FormatDataResultInfosImpl;
import net.sf.ixririo.data.impl.JsonDataHelper;
import net.sf.ixririo.data.impl.SequenceId;
import net.sf.ixririo.form.Field;
import net.sf.ixririo.form.Form;
import net.sf.ixririo.form.Subform;
import net.sf.ixririo.format.JSONConstants;
import net.sf.ixririo.impl.DefaultBaseTypeProvider;
import net.sf.ixririo.type.BaseTypeProvider;
import net.sf.ixririo.type.IType;
import net.sf.ixririo.type.TypeFacet;
import net.sf.ixririo.util.FormUtils;
import net.sf.ixririo.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataFlatJSONFormatV1 implements DataFormat<String>{

    static Logger _logger = LoggerFactory.getLogger(DataFlatJSONFormatV1.class);

    private static BaseTypeProvider staticTypeProvider = new DefaultBaseTypeProvider();
    private ResultData _data;
    private XMLFormException _fault;
    /**
     * Field names per form name. They are filled the first time getDataArray meets that form, then
     * reused for every later row list of the same form, including each nested subform call.
     */
    private Map _formField = new HashMap();
    /**
     * Subform names per form name, filled at the same time as _formField.
     */
    private Map _formSubform = new HashMap();
    private String _result = null;
    private byte _indent = 0;
    /**
     * Set by buildJSON before the body is built. getDataArray reads it for every row, so it must
     * not run before buildJSON has set this.
     */
    private FormatDataResultInfosImpl _infos;
    /**
     * Shared across all forms and nesting levels of one format call, so generated row ids do not
     * repeat within the document.
     */
    private SequenceId _seqId = new SequenceId();
    
    public DataFlatJSONFormatV1(ResultData data) {
        _data = data;
    }

    public DataFlatJSONFormatV1(XMLFormException fault) {
        _fault = fault;
    }
    
    public byte getIndent() {
        return _indent;
    }

    public void setIndent(byte indent) {
        _indent = indent;
    }

    /**
     * Returns the fault document when constructed with an exception; otherwise returns the flat
     * JSON text indented by _indent.
     */
    public String format(DataFormatContext ctx) {
        if (_fault != null)
            _result = DataJSONFormatV1.buildErrors(_fault);
        else {
            _result = JSONUtils.jsonToString(buildJSON(ctx), _indent);
        }
        return _result;
    }
    
    private JSONObject buildJSON(DataFormatContext ctx) {
        try {
            JSONObject obj = new JSONObject();

             //new data format json object
            obj.put("version", JSONConstants.VERSION_1_0);
            JSONObject headObj = new JSONObject();
            obj.put("head", headObj);
            _infos = JsonDataHelper.createFormatDataResultInfosAndSetHead(null, _data, headObj, "flat");
            
            if (_data != null) {
                JsonDataHelper.addAttachments(ctx, obj, _data.getAttachments());
            }
            
            JSONArray array = null;
            if (_data != null && _data.getForm() != null) {
                //new body json array
                array = getDataArray(ctx, _data.getForm().getRootForm(), _data.getData());
            }else{
                // Without result data or a form the body is empty, even when rows are present.
                array = new JSONArray();
            }
            
            obj.put("body", array);
            return obj;
        }catch(JSONException e) {
            try {
                return new JSONObject(
                    DataJSONFormatV1.buildErrors(new XMLFormException("s.app" , e.getMessage()))
                );
            }catch(JSONException jex) {
                // If even the error document cannot be parsed, the failure is logged and passed to
                // JSONUtils.wrapJSONException; null is returned only when that call returns
                // normally.
                _logger.error(jex.getLocalizedMessage() , jex);
                JSONUtils.wrapJSONException(jex);
                return null;
            }
        }
    }
    
    /**
     * Builds one JSON object per non-null element of list, lets form decide which keys appear, and
     * recurses for each subform. A null list gives an empty array, but the name cache for form is
     * still filled first.
     */
    private JSONArray getDataArray(DataFormatContext ctx , Form form, List list) throws JSONException {
        BaseTypeProvider baseTypeProvider = ctx.getBaseTypeProvider();
        
        JSONArray rows = new JSONArray();
        String[] fieldNames = (String[]) _formField.get(form.getName());
        String[] sfNames = (String[]) _formSubform.get(form.getName());

        // First visit to this form name: compute its names once and cache them.
        if (fieldNames == null){
            // The capacity is only a sizing hint for the list.
            List fieldNameList = new ArrayList(2 + form.getFields().size() + form.getSubforms().size()); 
            
            fieldNameList.addAll(form.getFields().keySet());
            // A field that is named as another field's textfield is not written as its own key;
            // its value becomes the second element of the owning field's array instead.
            Iterator fieldIt = form.getFields().values().iterator(); 
            while(fieldIt.hasNext()) {
                Field field = (Field) fieldIt.next();
                if (field.getTextfield() != null) {
                    fieldNameList.remove(field.getTextfield());
                }
            }
            
            // Sorting happens only when debug logging is on, which gives a stable key order for
            // reading logs; otherwise the order follows the form's map iteration, and whichever
            // order is cached first is kept.
            if(_logger.isDebugEnabled())
                Collections.sort(fieldNameList);
            fieldNames = (String[]) fieldNameList.toArray(new String[fieldNameList.size()]);
            
            _formField.put(form.getName() , fieldNames);
            
            List sfNameList = new ArrayList(form.getSubforms().keySet());
            if(_logger.isDebugEnabled())
                Collections.sort(sfNameList);
            sfNames = (String[]) sfNameList.toArray(new String[sfNameList.size()]);
            _formSubform.put(form.getName() , sfNames);
        }
        
        if (list == null) return rows;
        Object srcObj = null;
        JSONObject row;
        ResultInfo info;
        
        int listSize = list.size();
        for(int i=0 ;i < listSize; i++) {
            srcObj = list.get(i);
            if (srcObj == null)
                continue;
            // info may be null for a row; DataFormatHelper works out the id and status from it
            // together with _seqId.
            info = _infos.getResultInfo(srcObj);             
            row = new JSONObject();
            // The row is attached before its keys are filled; any JSONException later aborts the
            // whole body anyway.
            rows.put(row);

            if (_infos.hasResultInfo()) {
                row.put("@id", DataFormatHelper.getResultInfoId(info, _seqId));
                row.put("@status", DataFormatHelper.getResultInfoStatus(info).toString());
            }
            
            // For each field, value is the type's string form of the raw value, and text is an
            // optional display text kept beside it.
            for(int f=0; f < fieldNames.length; f++) {
                String name = fieldNames[f];
                Field field = form.getFields().get(name);
                // Formatting is locale-aware and uses the field's own facets.
                TypeFacet typeFacet = new FieldTypeFacet(ctx.getLocaleContext().getLocale() , field);
                Object fieldValue = DataHelper.getValue(srcObj, name);
                Object realValue = null;
                String value = null;
                String text = null;
                boolean hasText = false;

                try {
                    // An array value carries the value in element 0 and the text in element 1. Any
                    // array sets hasText, even a short one, and a missing text then stays null.
                    if (fieldValue instanceof Object[]) {
                        Object[] valueArray = (Object[]) fieldValue;
                        realValue = valueArray.length> 0? valueArray[0] : null;
                        value = baseTypeProvider.getTypeByName(field.getType()).objectToString(typeFacet, realValue);

                        if (valueArray.length > 1 && valueArray[1] != null) {
                            text = valueArray[1].toString();
                        }
                        hasText = true;
                    } else {
                        // Without an array, the text is read from the bean property named by the
                        // textfield. Example: a string field "city" with textfield "cityName" on a
                        // bean holding "BJ" and "Beijing" gives "city": ["BJ", "Beijing"] and no
                        // separate "cityName" key.
                        if (field.getTextfield() != null) {
                            realValue = fieldValue;
                            value = baseTypeProvider.getTypeByName(field.getType()).objectToString(typeFacet, fieldValue);
                            Object textValue =  FormUtils.getBeanProperty(srcObj, field.getTextfield());
                            if (textValue != null) {
                                text = textValue.toString();
                            }
                            hasText = true;
                        } else {
                            realValue = fieldValue;
                            value = baseTypeProvider.getTypeByName(field.getType()).objectToString(typeFacet, fieldValue);
                        }
                    }
                } catch (Exception e) {
                    // Any failure in lookup or formatting is rethrown as a JSONException naming
                    // the form and field, which buildJSON turns into the "s.app" error document.
                    throw new JSONException("Format form data " + form.getName() + "-" + name + ": " + e.getMessage());
                }
              
                // toStr turns a null string into "", so missing values and texts appear as empty
                // strings, never as JSON null.
                if (hasText) {
                    JSONArray values = new JSONArray();
                    values.put(DataJSONFormatV1.toStr(realValue, value));
                    values.put(DataJSONFormatV1.toStr(null, text));
                    row.put(name , values);
                } else {
                    row.put(name , DataJSONFormatV1.toStr(realValue, value));
                }
            }

            //format subform
            for(int s=0; s < sfNames.length; s++) {
                String name = sfNames[s];
                Subform sf = form.getSubforms().get(name);
                // The subform property is cast to List; a null value gives an empty nested array.
                List subBeans = (List) DataHelper.getValue(srcObj, name);
                // The subform's definition is resolved by its form name through the top-level form
                // collection, not through the current form.
                JSONArray value = getDataArray(ctx, _data.getForm().getForms().get(sf.getForm()), subBeans);
                row.put(name , value);

                //summary
                String summary = DataFormatHelper.getSubformSummary(ctx, _data.getForm() , 
                            form, sf , srcObj, subBeans);
                // The summary is written only when DataFormatHelper returns one, under the subform
                // name plus "-summary"; for example, subform "items" gets "items-summary".
                if (summary != null) {
                    row.put(name + "-summary", summary);
                }
            }
        }
        return rows;
    }
    
    /**
     * A null bean gives a body with no rows rather than one null row.
     */
    public static String beanToJson(Object data) {
        List datas = new ArrayList();
        if (data != null)
            datas.add(data);
        return listToJson(datas);
    }

    /**
     * Wraps the list in a fresh ResultData whose total results equals the list size, then formats
     * it exactly as resultToJson does.
     */
    public static String listToJson(List data) {
        ResultData rd = new ResultData();
        rd.setData(data);
        rd.getResultInfos().setTotalResults(data.size());
        return resultToJson(rd);
    }

    
    /**
     * Uses the shared default type provider and default JSONUtils serialisation; any failure is
     * printed and rethrown as IllegalStateException.
     */
    public static String sourceToJson(SourceData data) {
        try {
            return JSONUtils.jsonToString(
                buildListData(staticTypeProvider, data, null));
        }catch(Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Same as sourceToJson, but the rows and head come from the result data.
     */
    public static String resultToJson(ResultData data) {
        try {
            return JSONUtils.jsonToString(
                buildListData(staticTypeProvider, null, data));
        }catch(Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e.getLocalizedMessage(), e);
        }
    }

    private static JSONObject buildListData(BaseTypeProvider baseTypeProvider , 
        SourceData source, ResultData result)
    throws JSONException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        JSONObject obj = new JSONObject();
        obj.put("version", JSONConstants.VERSION_1_0);
        JSONObject headObj = new JSONObject();
        obj.put("head", headObj);
        
        //Source V1 or Result V1    
        FormatDataResultInfosImpl infos = JsonDataHelper.createFormatDataResultInfosAndSetHead(source, result, headObj, "flat");
        // Source data wins when both are given. A missing list becomes empty, so the body is []
        // rather than a failure.
        List dataList = (source != null)? source.getData() : result.getData();
        if (dataList == null)
            dataList = new ArrayList();
        // A one-element array serves as a mutable counter passed down through every nested list,
        // so generated ids "S0", "S1", and so on stay unique across the whole document.
        long[] seq = {0};
        obj.put("body", doBuildListData(baseTypeProvider , infos, parseNames(dataList), dataList , seq));
        return obj;
    }

    /**
     * Column names come from the first non-null element only. Keys that later rows add are dropped,
     * and keys they lack come out as null. Map keys must be Strings, and keys starting with "@" are
     * left out as metadata.
     */
    static String[] parseNames(List data) {
        if(data == null || data.size() == 0)
            return new String[0];
        List ns = new ArrayList();
        Object value = DataFormatHelper.getFirstRow(data);
        if(value == null)
            return new String[0];
        if (value instanceof Map) {
            Map map = (Map) value;
            String key;
            for(Iterator it = map.keySet().iterator(); it.hasNext(); ) {
                key = (String) it.next();
                if (key.startsWith("@"))
                    continue;
                ns.add(key);
            }
        }else {
            // For beans, the names are the writable properties that are not of type Status, as
            // chosen by getPropertyNames.
            ns = DataJSONFormatV1.getPropertyNames(value);
        }
        return (String[]) ns.toArray(new String[ns.size()]);
    }

    /**
     * Builds one row per non-null element and picks map or bean handling per element, so a list
     * may mix both.
     */
    private static JSONArray doBuildListData(BaseTypeProvider baseTypeProvider , FormatDataResultInfos infos, 
       String[] nameList, List data, long[] seq)
    throws JSONException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        JSONArray names = new JSONArray();
        if (infos.hasResultInfo()) {
            names.put("@id");
            names.put("@status");
        }
        for(int i = 0; i < nameList.length; i++) {
            names.put(nameList[i]);
        }        
        JSONArray rows = new JSONArray();
        long idx = 0;
        for(Iterator it = data.iterator(); it.hasNext() ; idx++) {
            Object value = it.next();
            if (value == null)
                continue;
            if (value instanceof Map) {
                rows.put(buildMapBean(baseTypeProvider , infos, nameList , seq, idx, (Map)value));
            } else {
                rows.put(buildBeanBean(baseTypeProvider , infos, nameList , seq, idx, value));
            }
        }
        return rows;
    }

    /**
     * Reads each named property through the bean's getter and writes it with addValueToRow.
     */
    private static JSONObject buildBeanBean(BaseTypeProvider baseTypeProvider , 
        FormatDataResultInfos infos,
        String[] nameList, long[] seq, long idx, Object bean)
    throws IllegalAccessException, InvocationTargetException, NoSuchMethodException, JSONException {
        JSONObject row = new JSONObject();
        if (infos.hasResultInfo()) {
            // Rows without result info get ids from the shared counter. With seq at 0, the first
            // two such rows get "S0" and "S1", and seq ends at 2; their status defaults to
            // PRIMITIVE.
            ResultInfo info = infos.getResultInfo(bean);
            String id = null;
            if (info != null ) {
                id = info.getId();
            } else {
                id = "S" + seq[0];
                seq[0] = seq[0] + 1;
            }
            row.put("@id", id);

            Status st = Status.PRIMITIVE;
            if (info != null) {
                st = info.getStatus();
            } 
            row.put("@status", st.toString());
        }
        for(int i = 0; i < nameList.length; i++) {
            PropertyDescriptor pd = FormUtils.getBeanPropertyDescriptor(bean.getClass() , nameList[i]);
            Object value = DataHelper.getValue(bean, nameList[i]);
            // Properties typed Status are left out of the row even if the name list contains them.
            if(!pd.getPropertyType().equals(Status.class)) 
                addValueToRow(baseTypeProvider , infos, row, nameList[i], value, seq);
        }
        return row;
    }
    
    /**
     * Works like buildBeanBean but for maps: values are looked up by key, and a key the map lacks
     * yields JSON null.
     */
    private static JSONObject buildMapBean(BaseTypeProvider baseTypeProvider , 
        FormatDataResultInfos infos,
        String[] nameList, long[] seq, long idx, Map map) 
    throws JSONException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        JSONObject row = new JSONObject();
        if (infos.hasResultInfo()) {
            ResultInfo info = infos.getResultInfo(map);
            String id = null;
            if (info != null)
                id = info.getId();
            else {
                id = "S" + seq[0];
                seq[0] = seq[0] + 1;
            }
            row.put("@id", id);

            Status st = Status.PRIMITIVE;
            if (info != null) {
                st = info.getStatus();
            } 
            row.put("@status", st.toString());
        }
        for(int i = 0; i < nameList.length; i++) {
            Object value = map.get(nameList[i]);
            addValueToRow(baseTypeProvider , infos, row, nameList[i], value, seq);
        }
        return row;
    }
    
    /**
     * Writes one value into row according to its kind, recursing for nested lists.
     */
    private static void addValueToRow(BaseTypeProvider baseTypeProvider  , 
            			FormatDataResultInfos infos, 
            			JSONObject row, 
            			String name,  
                        Object value, 
                        long[] seq
    ) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException, JSONException {
        // Unlike the form-driven output, null becomes JSON null here, not "".
        if (value == null) {
            row.put(name, JSONObject.NULL);
        }else if(value instanceof List) {
            // A nested list becomes a nested array of rows. Its keys come from that list's own
            // first row, and it shares infos and the id counter.
            List child = (List) value;
            row.put(name , doBuildListData(baseTypeProvider, infos, parseNames(child), child, seq));
        }else if (value instanceof Number || value instanceof Boolean) {
            // Numbers and booleans keep their JSON types.
            row.put(name, value);
        }else {
            // Any other value must have a type registered for its exact class name. It is
            // formatted with the English locale and the facets of an empty Field, so no
            // field-specific format applies.
            IType type = baseTypeProvider.getTypeByClass(value.getClass().getName());
            if (type == null)
                throw new JSONException("Not support value type: " + value.getClass().getName());
            row.put(name , 
                DataJSONFormatV1.toStr(value, 
                    type.objectToString(new FieldTypeFacet(Locale.ENGLISH, new Field()), value))
            );
        } 
    }
}
