/*
 * Serializes form-backed result data, or plain lists, beans and maps, into a "flat" version 2.0
 * JSON document with a version, a head and a body. The instance path runs from format through
 * buildJSON to createDataArray and createDataObject, driven by the Form definition:
 * getFormItemNames computes each form's field and subform name arrays once and caches them in a
 * BuildBox, and each row writes its fields through createFieldValue. The static entry points have
 * no form, so buildListData derives column names from the data itself and caches them by property
 * path ("$", "$/items") in a StaticBox. Both paths name each distinct form "F0", "F1" and so on,
 * and list those forms under head.forms when type output is on.
 */
package net.sf.ixririo.data.format.v2;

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
import net.sf.ixririo.data.format.DataJSONFormat;
import net.sf.ixririo.data.impl.DataFormatHelper;
import net.sf.ixririo.data.impl.FieldTypeFacet;
import net.sf.ixririo.data.impl.FormatDataResultInfos;
import net.sf.ixririo.data.impl.FormatDataResultInfosImpl;
import net.sf.ixririo.data.impl.JsonDataHelper;
import net.sf.ixririo.data.impl.SequenceId;
import net.sf.ixririo.data.valuetext.ValueText;
import net.sf.ixririo.form.Field;
import net.sf.ixririo.form.Form;
import net.sf.ixririo.form.Subform;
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

/**
 * Holds either result data with options or a fault; each constructor sets only one of them, and
 * format checks the fault first.
 */
public class DataFlatJSONFormatV2 implements DataFormat<String> {
    public static final String TYPE_VALUETEXT = "vt";
    public static final String VALUE_KEY = "v";
    public static final String TEXT_KEY = "t";
    static Logger _logger = LoggerFactory.getLogger(DataFlatJSONFormatV2.class);
    /**
     * Type provider shared by the static entry points, which have no DataFormatContext to supply
     * one.
     */
    private static BaseTypeProvider staticTypeProvider = new DefaultBaseTypeProvider();
    private ResultData _data;
    private XMLFormException _fault;
    /**
     * Last output of format; each call rebuilds and overwrites it.
     */
    private String _result = null;
    private DataJSONFormat.Options _options;
    /**
     * Set by buildJSON before any row is built; createDataObject reads it for row ids and
     * statuses.
     */
    private FormatDataResultInfosImpl _infos;
    /**
     * Passed to getResultInfoId for every row and never reset, so it is shared by all format calls
     * on this instance.
     */
    private SequenceId _seqId = new SequenceId();

    /**
     * Options are required on this path: format reads the indent and buildJSON reads isWithType.
     */
    public DataFlatJSONFormatV2(ResultData data, DataJSONFormat.Options options) {
        this._data = data;
        this._options = options;
    }

    /**
     * Leaves data and options null; format then emits only the error document and never touches
     * them.
     */
    public DataFlatJSONFormatV2(XMLFormException fault) {
        this._fault = fault;
    }

    /**
     * The fault takes precedence; otherwise the JSON tree is built and serialized with the indent
     * from the options.
     */
    public String format(DataFormatContext ctx) {
        if (this._fault != null) {
            this._result = DataJSONFormatV2.buildErrors(this._fault);
        } else {
            this._result = JSONUtils.jsonToString(this.buildJSON(ctx), this._options.getIndent());
        }

        return this._result;
    }

    private JSONObject buildJSON(DataFormatContext ctx) {
        try {
            JSONObject obj;
            JSONObject headObj;
            obj = new JSONObject();
            obj.put("version", MapConstants.VERSION_2_0);
            headObj = new JSONObject();
            obj.put("head", headObj);
            // Must run before any row is built, because createDataObject reads _infos; the head is
            // filled here with the "flat" layout name.
            this._infos = JsonDataHelper.createFormatDataResultInfosAndSetHead(null, this._data, headObj, "flat");
            if (this._data != null) {
                JsonDataHelper.addAttachments(ctx, obj, this._data.getAttachments());
            }

            // Without data or a form no body key is written at all, only version and head.
            if (this._data != null && this._data.getForm() != null) {
                BuildBox box = new BuildBox();
                box.ctx = ctx;
                box.withType = this._options.isWithType();
                Form rootForm = this._data.getForm().getRootForm();
                // The name arguments are evaluated before createDataArray runs, so the root form
                // is registered first and becomes "F0".
                JSONArray array = this.createDataArray(box, rootForm, this._data.getData(), this.getFormItemNames(box, rootForm));
                obj.put("body", this.getBodyObject(array, this._infos));
                // head.forms is written only when some form was registered, which happens only
                // with withType on.
                if (box.jsonForms.length() > 0) {
                    headObj.put("forms", box.jsonForms);
                }
            }

            return obj;
        } catch (JSONException e) {
            // On a JSON error the partial tree is dropped and an error document with code "s.app"
            // and the exception message is built and parsed back into an object.
            try {
                return new JSONObject(DataJSONFormatV2.buildErrors(new XMLFormException("s.app", e.getMessage())));
            } catch (JSONException e1) {
                // If the error document itself cannot be parsed, the exception is logged and
                // handed to JSONUtils.wrapJSONException.
                _logger.error(e1.getLocalizedMessage(), e1);
                JSONUtils.wrapJSONException(e1);
                return null;
            }
        }
    }

    /**
     * Results are cached by form name in box.formNames, so each form's names are computed once per
     * build. A new form gets "F" plus the cache size, e.g. the third distinct form becomes "F2".
     */
    private FieldSfNames getFormItemNames(BuildBox box, Form form) {
        if (box.formNames.containsKey(form.getName())) {
            return box.formNames.get(form.getName());
        } else {
            String formName = "F" + box.formNames.size();
            JSONObject fields = new JSONObject();
            // The description object is always filled, but attached to head.forms only with
            // withType on.
            if (box.withType) {
                box.jsonForms.put(formName, fields);
            }

            FieldSfNames fsn = new FieldSfNames();
            List fieldNameList = new ArrayList(2 + form.getFields().size() + form.getSubforms().size());
            fieldNameList.addAll(form.getFields().keySet());
            Iterator fieldIt = form.getFields().values().iterator();

            while (fieldIt.hasNext()) {
                Field field = (Field) fieldIt.next();
                // text fields are written together with their value field
                if (field.getTextfield() != null) {
                    // remove(Object) drops the first matching name; if the text field is not a
                    // field key of this form nothing changes.
                    fieldNameList.remove(field.getTextfield());
                }

                // Every field, including text fields removed from the name list above, gets an
                // entry here; the type is added only with withType.
                JSONObject fieldObj = new JSONObject();
                fields.put(field.getName(), fieldObj);
                if (box.withType) {
                    fieldObj.put("type", field.getType());
                }
            }

            // Sorting happens only with debug logging enabled; otherwise column order follows the
            // iteration order of the form's field map.
            if (_logger.isDebugEnabled()) {
                Collections.sort(fieldNameList);
            }

            fsn.fieldNames = (String[]) fieldNameList.toArray(new String[fieldNameList.size()]);
            Iterator sfIt = form.getSubforms().values().iterator();

            // Subforms get untyped entries in the same description object.
            while (sfIt.hasNext()) {
                Subform sf = (Subform) sfIt.next();
                JSONObject fieldObj = new JSONObject();
                fields.put(sf.getName(), fieldObj);
            }

            List<String> sfNameList = new ArrayList(form.getSubforms().keySet());
            if (_logger.isDebugEnabled()) {
                Collections.sort(sfNameList);
            }

            fsn.sfNames = sfNameList.toArray(new String[sfNameList.size()]);
            fsn.formName = formName;
            box.formNames.put(form.getName(), fsn);
            return fsn;
        }
    }

    /**
     * A null list yields an empty array. Null elements are skipped and idx counts only written
     * rows, so with [null, a, b] row a gets index 0 and carries the form marker.
     */
    private JSONArray createDataArray(BuildBox box, Form form, List list, FieldSfNames formItemNames) throws JSONException {
        JSONArray rows = new JSONArray();
        if (list == null) {
            return rows;
        } else {
            int listSize = list.size();
            int idx = 0;

            for (int i = 0; i < listSize; ++i) {
                Object srcObj = list.get(i);
                if (srcObj != null) {
                    rows.put(this.createDataObject(box, form, idx, srcObj, formItemNames));
                    ++idx;
                }
            }

            return rows;
        }
    }

    /**
     * Builds one row from the cached name arrays: metadata keys first, then fields, then subforms.
     */
    private JSONObject createDataObject(BuildBox box, Form form, int beanIndex, Object sourceBean, FieldSfNames formItemNames) {
        String[] fieldNames = formItemNames.fieldNames;
        String[] sfNames = formItemNames.sfNames;
        ResultInfo info = this._infos.getResultInfo(sourceBean);
        JSONObject resultObject = new JSONObject();
        // @id and @status are written only when the result infos report per-row info.
        if (this._infos.hasResultInfo()) {
            resultObject.put("@id", DataFormatHelper.getResultInfoId(info, this._seqId));
            resultObject.put("@status", DataFormatHelper.getResultInfoStatus(info).toString());
        }

        // Only the first written row of a list names its form, e.g. {"@form":"F1", ...}; later
        // rows carry no marker.
        if (box.withType && beanIndex == 0) {
            resultObject.put("@form", formItemNames.formName);
        }

        int f;
        String name;
        for (f = 0; f < fieldNames.length; ++f) {
            name = fieldNames[f];
            Field field = form.getFields().get(name);
            // A new facet per field, built from the context locale and that field's definition.
            TypeFacet typeFacet = new FieldTypeFacet(box.ctx.getLocaleContext().getLocale(), field);
            Object fieldValue = DataHelper.getValue(sourceBean, name);
            // A list value becomes an array of converted elements; text fields are not looked up
            // for list elements.
            if (fieldValue instanceof List) {
                resultObject.put(name, createFieldArray(box.ctx.getBaseTypeProvider(), typeFacet, field.getType(), (List) fieldValue));
            } else {
                resultObject.put(name, createFieldValue(box.ctx.getBaseTypeProvider(), typeFacet, field.getType(), field.getTextfield(), sourceBean, fieldValue));
            }
        }

        for (f = 0; f < sfNames.length; ++f) {
            name = sfNames[f];
            Subform sf = form.getSubforms().get(name);
            // The subform's form is resolved by name from the root form's form map; a missing
            // definition or a null value leaves the key out of the row.
            Form subform = this._data.getForm().getForms().get(sf.getForm());
            Object subObj = DataHelper.getValue(sourceBean, name);
            if (subform != null && subObj != null) {
                Object value = null;
                List subBeans = null;
                // A list becomes an array unless maxoccurs is "1"; otherwise the value is written
                // as a single nested object with index 0, which carries @form when withType is on.
                if (subObj instanceof List && !"1".equals(sf.getMaxoccurs())) {
                    subBeans = (List) subObj;
                    value = this.createDataArray(box, subform, subBeans, this.getFormItemNames(box, subform));
                } else {
                    subBeans = Collections.singletonList(subObj);
                    value = this.createDataObject(box, subform, 0, subObj, this.getFormItemNames(box, subform));
                }

                resultObject.put(name, value);
                // A summary, when the helper returns one, goes under the subform name plus
                // "-summary", e.g. "lines-summary".
                String summary = DataFormatHelper.getSubformSummary(box.ctx, this._data.getForm(), form, sf, sourceBean, subBeans);
                if (summary != null) {
                    resultObject.put(name + "-summary", summary);
                }
            }
        }

        return resultObject;
    }

    /**
     * Null elements are dropped, so [1, null, 2] gives two entries. Elements get no text field and
     * no source bean, so only ValueText elements produce value-text objects.
     */
    private JSONArray createFieldArray(BaseTypeProvider baseTypes, TypeFacet typeFacet, String type, List list) {
        JSONArray arr = new JSONArray();

        for (int i = 0; i < list.size(); ++i) {
            Object fieldValue = list.get(i);
            if (fieldValue != null) {
                arr.put(createFieldValue(baseTypes, typeFacet, type, null, null, fieldValue));
            }
        }

        return arr;
    }

    private static Object createFieldValue(BaseTypeProvider baseTypeProvider, TypeFacet typeFacet, String type, String textField, Object sourceBean, Object fieldValue) {
        String value = null;
        String text = null;
        Object realValue = null;
        boolean hasText = false;
        if (fieldValue instanceof ValueText) {
            ValueText valueText = (ValueText) fieldValue;
            realValue = valueText.getValue();
            // The string form comes from the field's declared type, not from the value's class.
            value = baseTypeProvider.getTypeByName(type).objectToString(typeFacet, realValue);
            text = valueText.getText();
            hasText = true;
        } else if (textField != null) {
            realValue = fieldValue;
            value = baseTypeProvider.getTypeByName(type).objectToString(typeFacet, fieldValue);
            Object textValue = FormUtils.getBeanProperty(sourceBean, textField);
            // A null text property keeps text null, and the value still gets the value-text shape.
            if (textValue != null) {
                text = textValue.toString();
            }

            hasText = true;
        } else {
            realValue = fieldValue;
            value = baseTypeProvider.getTypeByName(type).objectToString(typeFacet, fieldValue);
        }

        if (hasText) {
            JSONObject values = new JSONObject();
            values.put("@type", "vt");
            values.put("v", DataFormatHelper.valueToStringV2(typeFacet, realValue, value));
            values.put("t", DataFormatHelper.textToStringV2(text));
            return values;
        } else {
            return DataFormatHelper.valueToStringV2(typeFacet, realValue, value);
        }
    }

    /**
     * A null bean becomes an empty list marked single, so the body is JSON null.
     */
    public static String beanToJson(Object data, DataJSONFormat.Options options) {
        List datas = new ArrayList();
        if (data != null) {
            datas.add(data);
        }

        return doListToJson(datas, options, true);
    }

    /**
     * The list must not be null, since doListToJson reads its size; the body is an array because
     * single is false.
     */
    public static String listToJson(List data, DataJSONFormat.Options options) {
        return doListToJson(data, options, false);
    }

    private static String doListToJson(List data, DataJSONFormat.Options options, boolean single) {
        ResultData rd = new ResultData();
        rd.setData(data);
        // totalResults is the raw list size, null elements included.
        rd.getResultInfos().setTotalResults(data.size());
        rd.getResultInfos().setSingle(single);
        return resultToJson(rd, options);
    }

    /**
     * Uses the static type provider and no indent. Any exception, checked or not, is printed and
     * rethrown as IllegalStateException.
     */
    public static String sourceToJson(SourceData data, DataJSONFormat.Options options) {
        try {
            return JSONUtils.jsonToString(buildListData(staticTypeProvider, data, null, options));
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Same as sourceToJson, but reads the rows and head data from a ResultData.
     */
    public static String resultToJson(ResultData data, DataJSONFormat.Options options) {
        try {
            return JSONUtils.jsonToString(buildListData(staticTypeProvider, null, data, options));
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Single results unwrap the first row: an empty array gives JSON null, and [{a}, {b}] gives
     * only {a}. Otherwise the array is returned unchanged.
     */
    private static Object getBodyObject(JSONArray array, FormatDataResultInfos infos) {
        boolean single = infos.isSingle();
        if (single) {
            return array.length() == 0 ? JSONObject.NULL : array.getJSONObject(0);
        } else {
            return array;
        }
    }

    /**
     * A non-null source wins over result for the data list, and a null list is treated as empty.
     * The root path is "$"; nested paths append "/" and a property name.
     */
    private static JSONObject buildListData(BaseTypeProvider baseTypeProvider, SourceData source, ResultData result, DataJSONFormat.Options options) throws JSONException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        JSONObject obj = new JSONObject();
        obj.put("version", MapConstants.VERSION_2_0);
        JSONObject headObj = new JSONObject();
        obj.put("head", headObj);
        FormatDataResultInfosImpl infos = JsonDataHelper.createFormatDataResultInfosAndSetHead(source, result, headObj, "flat");
        List dataList = source != null ? source.getData() : result.getData();
        if (dataList == null) {
            dataList = new ArrayList();
        }
        StaticBox box = new StaticBox();
        box.baseTypeProvider = baseTypeProvider;
        box.infos = infos;
        box.withType = options.isWithType();
        // Names are parsed before rows are built, so a root list with a non-null element is
        // registered as "F0".
        JSONArray array = doBuildListData(box, parseListNames(box, dataList, "$"), dataList, "$");
        obj.put("body", getBodyObject(array, infos));
        if (box.jsonForms.length() > 0) {
            headObj.put("forms", box.jsonForms);
        }

        return obj;
    }

    /**
     * Column names come from the first non-null element only. Keys or properties present only in
     * later elements are not written. A null or empty list, or one of nulls only, gives an empty
     * name array with no form name, and that result is not cached.
     */
    static StaticFieldNames parseListNames(StaticBox box, List data, String path) {
        Object value = DataFormatHelper.getFirstRow(data);
        if (value != null) {
            return parseBeanNames(box, value, path);
        } else {
            StaticFieldNames sfn = new StaticFieldNames();
            sfn.nameArray = new String[0];
            return sfn;
        }
    }

    static StaticFieldNames parseBeanNames(StaticBox box, Object value, String path) {
        StaticFieldNames sfn = box.pathToForms.get(path);
        if (sfn != null) {
            return sfn;
        } else {
            String formName = "F" + box.pathToForms.size();
            List<String> ns = new ArrayList();
            JSONObject fields = new JSONObject();
            if (box.withType) {
                box.jsonForms.put(formName, fields);
            }

            if (value instanceof Map) {
                Map map = (Map) value;
                Iterator it = map.keySet().iterator();

                // The nested loops walk the keys, skip "@" keys, and cache and return the names
                // once the iterator is exhausted.
                while (true) {
                    while (true) {
                        String key;
                        do {
                            if (!it.hasNext()) {
                                String[] names = ns.toArray(new String[ns.size()]);
                                sfn = new StaticFieldNames();
                                sfn.formName = formName;
                                sfn.nameArray = names;
                                box.pathToForms.put(path, sfn);
                                return sfn;
                            }

                            key = (String) it.next();
                        } while (key.startsWith("@"));

                        // With types on, an entry's type comes from its value's class, or for a
                        // ValueText from its inner value's class; a null value or an unknown class
                        // leaves the entry without a type.
                        if (box.withType) {
                            JSONObject fieldObj = new JSONObject();
                            fields.put(key, fieldObj);
                            Object v = map.get(key);
                            if (v != null) {
                                IType itype = box.baseTypeProvider.getTypeByClass(v.getClass().getName());
                                if (itype != null) {
                                    fieldObj.put("type", itype.getName());
                                } else if (v instanceof ValueText) {
                                    ValueText vt = (ValueText) v;
                                    if (vt.getValue() != null) {
                                        IType valueType = box.baseTypeProvider.getTypeByClass(vt.getValue().getClass().getName());
                                        if (valueType != null) {
                                            fieldObj.put("type", valueType.getName());
                                        }
                                    }
                                }
                            }
                        }

                        ns.add(key);
                    }
                }
            } else {
                // For beans the type comes from the declared field type rather than from a runtime
                // value.
                DataFormatHelper.getFormatableFields(value.getClass()).forEach((k, f) -> {
                    if (box.withType) {
                        JSONObject fieldObj = new JSONObject();
                        fields.put(k, fieldObj);
                        IType itype = box.baseTypeProvider.getTypeByClass(f.getType().getName());
                        if (itype != null) {
                            fieldObj.put("type", itype.getName());
                        }
                    }

                    ns.add(k);
                });
                String[] names = ns.toArray(new String[ns.size()]);
                sfn = new StaticFieldNames();
                sfn.formName = formName;
                sfn.nameArray = names;
                box.pathToForms.put(path, sfn);
                return sfn;
            }
        }
    }

    private static JSONArray doBuildListData(StaticBox box, StaticFieldNames formFields, List data, String path) throws JSONException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        JSONArray rows = new JSONArray();
        // As in createDataArray, null elements are skipped, and the index counts written rows only.
        Iterator it = data.iterator();
        int idx = 0;

        while (it.hasNext()) {
            Object value = it.next();
            if (value == null) {
                continue;
            }
            if (value instanceof Map) {
                rows.put(buildMapBean(box, formFields, path, idx, (Map) value));
            } else {
                rows.put(buildBeanBean(box, formFields, path, idx, value));
            }

            ++idx;
        }

        return rows;
    }

    /**
     * Reads each cached name as a bean property and recurses with the path extended by that name,
     * e.g. "$" and "items" give "$/items".
     */
    private static JSONObject buildBeanBean(StaticBox box, StaticFieldNames formFields, String path, int beanIndex, Object sourceBean) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException, JSONException {
        JSONObject resultObject = buildBeanObject(box, formFields, beanIndex, sourceBean);
        String[] nameList = formFields.nameArray;

        for (int i = 0; i < nameList.length; ++i) {
            String name = nameList[i];
            Object value = DataHelper.getValue(sourceBean, name);
            addValueToRow(box, resultObject, nameList[i], value, path + "/" + name);
        }

        return resultObject;
    }

    /**
     * A name missing from this map reads as null and is written as JSON null, since the column set
     * comes from the first row.
     */
    private static JSONObject buildMapBean(StaticBox box, StaticFieldNames formFields, String path, int beanIndex, Map map) throws JSONException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        JSONObject resultObject = buildBeanObject(box, formFields, beanIndex, map);
        String[] nameList = formFields.nameArray;

        for (int i = 0; i < nameList.length; ++i) {
            String name = nameList[i];
            Object value = map.get(name);
            addValueToRow(box, resultObject, nameList[i], value, path + "/" + name);
        }

        return resultObject;
    }

    /**
     * Without per-row info nothing is written here. With it, a row lacking info gets "S" plus a
     * counter shared across the whole build, e.g. "S0", "S1", and status PRIMITIVE.
     */
    private static JSONObject buildBeanObject(StaticBox box, StaticFieldNames formFields, int beanIndex, Object bean) {
        JSONObject resultObject = new JSONObject();
        if (box.infos.hasResultInfo()) {
            ResultInfo info = box.infos.getResultInfo(bean);
            String id = null;
            if (info != null) {
                id = info.getId();
            } else {
                id = "S" + box.nextSeq();
            }

            resultObject.put("@id", id);
            Status st = Status.PRIMITIVE;
            if (info != null) {
                st = info.getStatus();
            }

            resultObject.put("@status", st.toString());
        }

        if (box.withType && beanIndex == 0) {
            resultObject.put("@form", formFields.formName);
        }

        return resultObject;
    }

    private static void addValueToRow(StaticBox box, JSONObject jsonObject, String name, Object value, String path) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException, JSONException {
        // Values are formatted with an English locale and an empty Field, since no form definition
        // exists here.
        TypeFacet typeFacet = new FieldTypeFacet(Locale.ENGLISH, new Field());
        if (value == null) {
            jsonObject.put(name, JSONObject.NULL);
        } else if (value instanceof ValueText) {
            JSONObject vt = createValueText(box.baseTypeProvider, value, typeFacet);
            jsonObject.put(name, vt);
        } else {
            IType type;
            if (value instanceof List) {
                List child = (List) value;
                // An empty list, or one whose first element is null, leaves the key out of the row
                // entirely.
                if (child.size() == 0) {
                    return;
                }

                Object first = child.get(0);
                if (first == null) {
                    return;
                }

                // The first element decides for the whole list: a known base type or a ValueText
                // gives a flat array converted with that element's type, anything else gives
                // nested rows whose names are cached under this path.
                boolean isVt = first instanceof ValueText;
                type = box.baseTypeProvider.getTypeByClass(first.getClass().getName());
                if (type == null && !isVt) {
                    jsonObject.put(name, doBuildListData(box, parseListNames(box, child, path), child, path));
                } else {
                    JSONArray values = new JSONArray();

                    for (int i = 0; i < child.size(); ++i) {
                        Object childValue = child.get(i);
                        if (isVt) {
                            values.put(createValueText(box.baseTypeProvider, childValue, typeFacet));
                        } else {
                            values.put(DataFormatHelper.valueToStringV2(typeFacet, childValue, type.objectToString(typeFacet, childValue)));
                        }
                    }

                    jsonObject.put(name, values);
                }
            } else if (value instanceof Boolean) {
                jsonObject.put(name, value);
            } else {
                type = box.baseTypeProvider.getTypeByClass(value.getClass().getName());
                if (type != null) {
                    jsonObject.put(name, DataFormatHelper.valueToStringV2(typeFacet, value, type.objectToString(typeFacet, value)));
                } else if (value instanceof Map) {
                    jsonObject.put(name, buildMapBean(box, parseBeanNames(box, value, path), path, 0, (Map) value));
                } else {
                    jsonObject.put(name, buildBeanBean(box, parseBeanNames(box, value, path), path, 0, value));
                }
            }
        }

    }

    /**
     * The inner value's type comes from DataCompactJSONFormatV2.getValueType; an unsupported class
     * throws IllegalArgumentException, while a null value is converted with a null string.
     */
    private static JSONObject createValueText(BaseTypeProvider baseTypeProvider, Object value, TypeFacet typeFacet) {
        ValueText vt = (ValueText) value;
        Object vtValue = vt.getValue();
        Object strVal;
        if (vtValue != null) {
            IType type = DataCompactJSONFormatV2.getValueType(baseTypeProvider, vtValue.getClass());
            if (type == null) {
                throw new IllegalArgumentException("Not support type: " + vtValue.getClass());
            }

            strVal = DataFormatHelper.valueToStringV2(typeFacet, vtValue, type.objectToString(typeFacet, vtValue));
        } else {
            strVal = DataFormatHelper.valueToStringV2(typeFacet, vtValue, null);
        }

        JSONObject obj = new JSONObject();
        obj.put("@type", "vt");
        obj.put("v", strVal);
        obj.put("t", DataFormatHelper.textToStringV2(vt.getText()));
        return obj;
    }

    /**
     * Column names and form name cached for one property path.
     */
    private static class StaticFieldNames {
        String formName;
        String[] nameArray;

        private StaticFieldNames() {
        }
    }

    /**
     * State for one static build; seq feeds the generated row ids.
     */
    private static class StaticBox {
        BaseTypeProvider baseTypeProvider;
        FormatDataResultInfos infos;
        Map<String, StaticFieldNames> pathToForms = new HashMap();
        JSONObject jsonForms = new JSONObject();
        boolean withType;
        long seq = 0L;

        private StaticBox() {
        }

        long nextSeq() {
            // Post-increment, so the first generated id is "S0".
            return this.seq++;
        }
    }

    /**
     * Name arrays and form name cached for one form.
     */
    private static class FieldSfNames {
        String formName;
        String[] fieldNames;
        String[] sfNames;

        private FieldSfNames() {
        }
    }

    /**
     * State for one instance build: the context, the per-form name cache and the collected form
     * descriptions.
     */
    private static class BuildBox {
        DataFormatContext ctx;
        Map<String, FieldSfNames> formNames;
        JSONObject jsonForms;
        boolean withType;

        private BuildBox() {
            this.formNames = new HashMap();
            this.jsonForms = new JSONObject();
        }
    }
}
