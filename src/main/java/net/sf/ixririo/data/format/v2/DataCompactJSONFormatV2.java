/*
 * Serializes form result data into a compact JSON layout in which "head.forms" lists each form's
 * columns once under generated names, and "body" holds rows as positional arrays that refer to
 * those names. Instances work from an XMLForm description: format builds the head with
 * buildFormDesc, then walks the root form's beans through createDataArray and createDataRecord,
 * which recurse into subforms. The static entry points instead infer columns from the data itself,
 * caching one column list per property path in a StaticBox and recursing through doBuildListData
 * and addValueToRow. In both paths, value/text cells mark the shared head field objects with a
 * "valuetext" kind while rows are written, so the head is only complete after the body is built.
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
import net.sf.ixririo.form.XMLForm;
import net.sf.ixririo.impl.DefaultBaseTypeProvider;
import net.sf.ixririo.type.BaseTypeProvider;
import net.sf.ixririo.type.IType;
import net.sf.ixririo.type.StringType;
import net.sf.ixririo.type.TypeFacet;
import net.sf.ixririo.util.FormUtils;
import net.sf.ixririo.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Either a ResultData with options or a fault is supplied at construction, and format is called
 * afterwards; the last output is kept in _result.
 */
public class DataCompactJSONFormatV2 implements DataFormat<String> {

  /**
   * Key and values added to a head field object when its cells carry a value with a text: "single"
   * for one pair per cell, "array" for a list of pairs.
   */
  public static final String VALUETEXT = "valuetext";
  public static final String VALUETEXT_SINGLE = "single";
  public static final String VALUETEXT_ARRAY = "array";
  static Logger _logger = LoggerFactory.getLogger(DataCompactJSONFormatV2.class);
  /**
   * Used only by sourceToJson and resultToJson, which have no DataFormatContext to supply a type
   * provider.
   */
  private static BaseTypeProvider staticTypeProvider = new DefaultBaseTypeProvider();
  private ResultData _data;
  private XMLFormException _fault;
  private String _result = null;
  private DataJSONFormat.Options _options;
  private FormatDataResultInfosImpl _infos;
  /**
   * Passed to DataFormatHelper.getResultInfoId for every record row; one sequence lives per
   * instance and is shared by the rows of all forms.
   */
  private SequenceId _seqId = new SequenceId();

  /**
   * Normal mode; options must be non-null because format reads its indent and buildFormDesc reads
   * isWithType.
   */
  public DataCompactJSONFormatV2(ResultData data, DataJSONFormat.Options options) {
    _data = data;
    _options = options;
  }

  /**
   * Error mode; format then returns the serialized fault and never reads data or options.
   */
  public DataCompactJSONFormatV2(XMLFormException fault) {
    _fault = fault;
  }

  /**
   * The fault check comes first, so an instance built with a fault never reaches buildJSON, where
   * the unset options would be read.
   */
  public String format(DataFormatContext ctx) {
    if (_fault != null) {
      _result = DataJSONFormatV2.buildErrors(_fault);
    } else {
      _result = JSONUtils.jsonToString(this.buildJSON(ctx), (_options).getIndent());
    }

    return _result;
  }

  /**
   * Assembles version, head and body in that order. A JSONException becomes an error document
   * built by DataJSONFormatV2.buildErrors; if that text cannot be parsed either, the error is
   * logged and passed to wrapJSONException before null is returned.
   */
  private JSONObject buildJSON(DataFormatContext ctx) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("version", MapConstants.VERSION_2_0);
      JSONObject headObj = new JSONObject();
      obj.put("head", headObj);
      // _infos must be set here, before buildFormDesc and createDataRecord, which both ask it
      // whether the @id/@status columns exist.
      _infos = JsonDataHelper.createFormatDataResultInfosAndSetHead(null, _data, headObj, "compact");
      if (this._data != null) {
        JsonDataHelper.addAttachments(ctx, obj, this._data.getAttachments());
      }

      // Without a form description no body is written; the output then has only version, head and
      // any attachments.
      if (this._data != null && this._data.getForm() != null) {
        int formCount = this._data.getForm().getForms().size();
        Map formInfos = new HashMap(formCount);
        headObj.put("forms", this.buildFormDesc(this._data.getForm(), formInfos));
        // formInfos maps each form name to the column layout computed in buildFormDesc, so every
        // record of that form is written in the same column order.
        DataCompactJSONFormatV2.BuildBox box = new DataCompactJSONFormatV2.BuildBox();
        box.formInfos = formInfos;
        box.ctx = ctx;
        JSONObject array =
            this.createDataArray(box, this._data.getForm().getRootForm(), this._data.getData());
        obj.put("body", getBodyObject(array, _infos));
      }

      return obj;
    } catch (JSONException e) {
      try {
        return new JSONObject(
            DataJSONFormatV2
                .buildErrors(new XMLFormException("s.app", e.getMessage())));
      } catch (JSONException e1) {
        _logger.error(e1.getLocalizedMessage(), e1);
        JSONUtils.wrapJSONException(e1);
        return null;
      }
    }
  }

  private JSONObject buildFormDesc(XMLForm xform, Map<String, FormInfo> formInfos)
      throws JSONException {
    int idx = 1;
    boolean withType = this._options.isWithType();
    JSONObject forms = new JSONObject();
    Iterator it = xform.getForms().values().iterator();

    while (it.hasNext()) {
      Form form = (Form) it.next();
      JSONObject formObj = new JSONObject();
      String idxName = "F" + idx++;
      forms.put(idxName, formObj);
      JSONArray names = new JSONArray();
      formObj.put("fields", names);
      // These two header columns are not stored in FormInfo.fieldObjs; createDataRecord writes the
      // matching id and status cells itself, so data columns are offset by two when they are
      // present.
      if (this._infos.hasResultInfo()) {
        names.put(createFieldObj("@id", withType ? StringType.NAME : null));
        names.put(createFieldObj("@status", withType ? StringType.NAME : null));
      }

      List tempFieldNames = new ArrayList(form.getFields().keySet());
      tempFieldNames.addAll(form.getSubforms().keySet());
      Iterator fid = form.getFields().values().iterator();

      while (fid.hasNext()) {
        Field field = (Field) fid.next();
        if (field.getTextfield() != null) {
          tempFieldNames.remove(field.getTextfield());
        }
      }

      // tempNames, tempInd and fieldObjs are parallel by index; kinds stay 0 for plain fields.
      String[] tempNames = (String[]) tempFieldNames.toArray(new String[tempFieldNames.size()]);
      int[] tempInd = new int[tempNames.length];
      JSONObject[] fieldObjs = new JSONObject[tempNames.length];
      Map sfs = form.getSubforms();

      for (int i = 0; i < tempNames.length; ++i) {
        String name = tempNames[i];
        String type = null;
        if (withType) {
          // Subform columns find no Field here and so get no type.
          Field field = form.getFields().get(name);
          if (field != null) {
            type = field.getType();
          }
        }

        JSONObject fieldInfo = createFieldObj(name, type);
        names.put(fieldInfo);
        fieldObjs[i] = fieldInfo;
        Subform sf = (Subform) sfs.get(name);
        if (sf != null) {
          // kind 2 marks a subform column
          tempInd[i] = 2;
        }
      }

      // fieldObjs are the same JSONObject instances placed in the head's "fields" array, so later
      // setValueTextInfo calls on them change the head output.
      DataCompactJSONFormatV2.FormInfo formInfo = new DataCompactJSONFormatV2.FormInfo();
      formInfo.fieldKinds = tempInd;
      formInfo.fieldObjs = fieldObjs;
      formInfo.indexName = idxName;
      formInfos.put(form.getName(), formInfo);
    }

    return forms;
  }

  /**
   * When no type is known or types are turned off, the "type" key is left out instead of being
   * written as null.
   */
  private static JSONObject createFieldObj(String name, String type) {
    JSONObject obj = new JSONObject();
    obj.put("name", name);
    if (type != null) {
      obj.put("type", type);
    }

    return obj;
  }

  /**
   * Writes {"form": index name, "type": "array", "data": rows}. A null list gives an empty data
   * array and null beans are skipped, so the row count can be smaller than the list size. The form
   * must already be registered in box.formInfos by buildFormDesc.
   */
  private JSONObject createDataArray(DataCompactJSONFormatV2.BuildBox box, Form form, List list)
      throws JSONException {
    JSONObject forms = new JSONObject();
    forms.put("form", (box.formInfos.get(form.getName())).indexName);
    forms.put("type", "array");
    JSONArray rows = new JSONArray();
    forms.put("data", rows);
    if (list == null) {
      return forms;
    } else {
      int listSize = list.size();

      for (int i = 0; i < listSize; ++i) {
        Object sourceBean = list.get(i);
        if (sourceBean != null) {
          rows.put(this.createDataRecord(box, form, sourceBean));
        }
      }

      return forms;
    }
  }

  /**
   * Same envelope as createDataArray, but "data" holds one row instead of an array of rows; used
   * for single-occurrence subforms.
   */
  private JSONObject createDataObject(DataCompactJSONFormatV2.BuildBox box, Form form,
      Object sourceBean) throws JSONException {
    JSONObject forms = new JSONObject();
    forms.put("form", (box.formInfos.get(form.getName())).indexName);
    forms.put("type", "object");
    forms.put("data", this.createDataRecord(box, form, sourceBean));
    return forms;
  }

  /**
   * Builds one positional row: optional id and status, then one cell per column in FormInfo order.
   * Plain fields become a formatted string, a value/text pair, or an array of these when the bean
   * property is a List. Subform columns become a nested array or object envelope, possibly with a
   * "summary".
   */
  private JSONArray createDataRecord(DataCompactJSONFormatV2.BuildBox box, Form form,
      Object sourceBean) throws JSONException {
    FormInfo formInfo = box.formInfos.get(form.getName());
    JSONObject[] fieldNames = formInfo.fieldObjs;
    int[] fieldInd = formInfo.fieldKinds;
    // Looked up even when hasResultInfo is false, though it is only used for the id and status
    // cells.
    ResultInfo info = this._infos.getResultInfo(sourceBean);
    JSONArray resultArray = new JSONArray();
    if (this._infos.hasResultInfo()) {
      resultArray.put(DataFormatHelper.getResultInfoId(info, this._seqId));
      resultArray.put(DataFormatHelper.getResultInfoStatus(info).toString());
    }

    for (int f = 0; f < fieldNames.length; ++f) {
      JSONObject fieldObj = fieldNames[f];
      String name = fieldObj.getString("name");
      if (fieldInd[f] != 2) {
        Field field = form.getFields().get(name);

        // The facet combines the context locale with the field definition, so the cell is
        // formatted according to both.
        TypeFacet typeFacet =
            new FieldTypeFacet(box.ctx.getLocaleContext().getLocale(), field);
        Object fieldValue = DataHelper.getValue(sourceBean, name);
        // A List value makes the cell an array even for a field with a scalar type; each element
        // is formatted with the field's type.
        if (fieldValue instanceof List) {
          resultArray.put(this
              .getFieldArray(box.ctx.getBaseTypeProvider(), typeFacet, field.getType(),
                  (List) fieldValue, fieldObj, "array"));
        } else {
          resultArray.put(this
              .getFieldValue(box.ctx.getBaseTypeProvider(), typeFacet, field.getType(),
                  field.getTextfield(), sourceBean, fieldValue, fieldObj, "single"));
        }
      } else {
        // sf is non-null here because kind 2 was only assigned when the subform map had this name.
        Subform sf = form.getSubforms().get(name);
        Object subObj = DataHelper.getValue(sourceBean, name);
        Form subform = this._data.getForm().getForms().get(sf.getForm());
        if (subObj != null && subform != null) {
          JSONObject value = null;
          List subBeans = null;
          // A maxoccurs of "1" forces the object envelope even when the property holds a List; the
          // List itself is then the bean. For example, maxoccurs "1" with a List of two items
          // writes one object record from the List, not two rows.
          if (subObj instanceof List && !"1".equals(sf.getMaxoccurs())) {
            subBeans = (List) subObj;
            value = this.createDataArray(box, subform, subBeans);
          } else {
            subBeans = Collections.singletonList(subObj);
            value = this.createDataObject(box, subform, subObj);
          }

          resultArray.put(value);
          String summary = DataFormatHelper
              .getSubformSummary(box.ctx, this._data.getForm(), form, sf, sourceBean,
                  subBeans);
          // The summary is added after the envelope was put into the row; since the row holds the
          // same object, the key still appears in the output.
          if (summary != null) {
            value.put("summary", summary);
          }
        } else {
          // An absent subform keeps its column with an empty cell, which readers skip.
          resultArray.put(new JSONObject());
        }
      }
    }

    return resultArray;
  }

  /**
   * Formats each non-null element with the field's type. Elements are never read through a
   * textfield, so only ValueText elements yield value/text pairs and set the "array" mark.
   */
  private JSONArray getFieldArray(BaseTypeProvider baseTypes, TypeFacet typeFacet, String type,
      List list, JSONObject fieldObj, String vtKind) {
    JSONArray arr = new JSONArray();

    for (int i = 0; i < list.size(); ++i) {
      Object fieldValue = list.get(i);
      if (fieldValue != null) {
        arr.put(this.getFieldValue(baseTypes, typeFacet, type, null, null, fieldValue, fieldObj, vtKind));
      }
    }

    return arr;
  }

  /**
   * Handles three cases: a ValueText supplies both value and text; a textField reads the text from
   * another property of sourceBean, giving null text when that property is null; otherwise only
   * the value is written. The first two return a two-element array [value, text] and mark fieldObj
   * with vtKind, while the last returns the bare formatted value. The type name must resolve in
   * baseTypes, because its objectToString is called directly.
   */
  private Object getFieldValue(BaseTypeProvider baseTypes, TypeFacet typeFacet, String type,
      String textField, Object sourceBean, Object fieldValue, JSONObject fieldObj, String vtKind) {
    Object realValue = null;
    String value = null;
    String text = null;
    boolean hasText = false;
    if (fieldValue instanceof ValueText) {
      ValueText valueText = (ValueText) fieldValue;
      realValue = valueText.getValue();
      value = baseTypes.getTypeByName(type).objectToString(typeFacet, realValue);
      text = valueText.getText();
      hasText = true;
    }
    else if (textField != null) {
      realValue = fieldValue;
      value = baseTypes.getTypeByName(type).objectToString(typeFacet, fieldValue);
      Object textValue = FormUtils.getBeanProperty(sourceBean, textField);
      if (textValue != null) {
        text = textValue.toString();
      }

      hasText = true;
    } else {
      realValue = fieldValue;
      value = baseTypes.getTypeByName(type).objectToString(typeFacet, fieldValue);
    }

    if (hasText) {
      setValueTextInfo(fieldObj, vtKind);
      JSONArray values = new JSONArray();
      values.put(DataFormatHelper.valueToStringV2(typeFacet, realValue, value));
      values.put(DataFormatHelper.textToStringV2(text));
      return values;
    }
    else {
      return DataFormatHelper.valueToStringV2(typeFacet, realValue, value);
    }
  }

  /**
   * When the result infos say single, the array envelope is rewritten in place into an object
   * whose data is the first row, or JSON null when there is no row. Rows beyond the first are
   * dropped: with two rows, only row one is kept.
   */
  private static Object getBodyObject(JSONObject formData, FormatDataResultInfos infos) {
    boolean single = infos.isSingle();
    JSONArray array = formData.getJSONArray("data");
    if (single) {
      formData.put("type", "object");
      if (array.length() == 0) {
        formData.put("data", JSONObject.NULL);
      } else {
        formData.put("data", array.getJSONArray(0));
      }
    }

    return formData;
  }

  /**
   * A null bean gives an empty list, so with single set the body data becomes JSON null.
   */
  public static String beanToJson(Object data, DataJSONFormat.Options options) {
    List datas = new ArrayList();
    if (data != null) {
      datas.add(data);
    }

    return doListToJson(datas, options, true);
  }

  /**
   * Uses the same path without the single flag, so the body stays an array envelope.
   */
  public static String listToJson(List data, DataJSONFormat.Options options) {
    return doListToJson(data, options, false);
  }

  /**
   * totalResults is set from the list size, which counts null elements even though rows skip them.
   */
  private static String doListToJson(List data, DataJSONFormat.Options options, boolean single) {
    ResultData rd = new ResultData();
    rd.setData(data);
    rd.getResultInfos().setTotalResults(data.size());
    rd.getResultInfos().setSingle(single);
    return resultToJson(rd, options);
  }

  /**
   * Any checked or runtime failure is printed and rethrown as an IllegalStateException.
   */
  public static String sourceToJson(SourceData data, DataJSONFormat.Options options) {
    try {
      return JSONUtils
          .jsonToString(buildListData(staticTypeProvider, data, null, options));
    } catch (Exception e) {
      e.printStackTrace();
      throw new IllegalStateException(e.getLocalizedMessage(), e);
    }
  }

  public static String resultToJson(ResultData data, DataJSONFormat.Options options) {
    try {
      return JSONUtils
          .jsonToString(buildListData(staticTypeProvider, null, data, options));
    } catch (Exception e) {
      e.printStackTrace();
      throw new IllegalStateException(e.getLocalizedMessage(), e);
    }
  }

  /**
   * Only one of source or result is read: source wins when it is non-null, otherwise result must
   * be non-null. Columns are inferred from the data, and the body starts at path "$". A null data
   * list yields an empty body array with no "form" key.
   */
  private static JSONObject buildListData(BaseTypeProvider baseTypeProvider, SourceData source,
      ResultData result, DataJSONFormat.Options options)
      throws JSONException, IllegalAccessException, InvocationTargetException,
      NoSuchMethodException {
    JSONObject resultObject = new JSONObject();
    resultObject.put("version", MapConstants.VERSION_2_0);
    JSONObject headObj = new JSONObject();
    resultObject.put("head", headObj);
    FormatDataResultInfosImpl infos =
        JsonDataHelper.createFormatDataResultInfosAndSetHead(source, result, headObj, "compact");
    List dataList = source != null ? source.getData() : result.getData();
    if (dataList == null) {
      dataList = new ArrayList();
    }
    JSONObject forms = new JSONObject();
    headObj.put("forms", forms);
    StaticBox box = new StaticBox();
    box.typeProvider = baseTypeProvider;
    box.infos = infos;
    box.formNames = forms;
    box.withType = options.isWithType();
    resultObject.put("body", getBodyObject(doBuildListData(box, dataList, "$"), infos));
    return resultObject;
  }

  static JSONArray parseNames(StaticBox box, Object value) {
    if (value == null) {
      return new JSONArray();
    }

    JSONArray ns = new JSONArray();
    Iterator it;
    String key;
    if (value instanceof Map) {
      Map map = (Map) value;
      it = map.keySet().iterator();

      while (it.hasNext()) {
        key = (String) it.next();
        if (!key.startsWith("_")) {
          String type = null;
          if (box.withType) {
            Object v = map.get(key);
            if (v != null) {
              IType itype = box.typeProvider.getTypeByClass(v.getClass().getName());
              if (itype != null) {
                type = itype.getName();
              } else if (v instanceof ValueText) {
                ValueText vt = (ValueText) v;
                if (vt.getValue() != null) {
                  IType valueType = box.typeProvider.getTypeByClass(vt.getValue().getClass().getName());
                  if (valueType != null) {
                    type = valueType.getName();
                  }
                }
              }
            }
          }

          ns.put(createFieldObj(key, type));
        }
      }
    } else {
      DataFormatHelper.getFormatableFields(value.getClass()).forEach((k, f) -> {
        String type = null;
        if (box.withType) {
          IType itype = box.typeProvider.getTypeByClass(f.getType().getName());
          if (itype != null) {
            type = itype.getName();
          }
        }

        ns.put(createFieldObj(k, type));
      });
    }

    return ns;
  }

  private static String addFormNames(DataCompactJSONFormatV2.StaticBox box, JSONArray names)
      throws JSONException {
    String n = "F" + box.nextSeq();
    JSONObject f = new JSONObject();
    box.formNames.put(n, f);
    JSONArray ns = new JSONArray();
    f.put("fields", ns);
    if (box.infos.hasResultInfo()) {
      ns.put(createFieldObj("@id", box.withType ? StringType.NAME : null));
      ns.put(createFieldObj("@status", box.withType ? StringType.NAME : null));
    }

    for (int i = 0; i < names.length(); ++i) {
      ns.put(names.get(i));
    }

    return n;
  }

  /**
   * Caches by path, so every object met at the same path, whether in a list or alone, shares one
   * form and one column list taken from the first object seen there. For example, at "$/items" a
   * later Map with extra keys still writes only the first element's columns, and a missing key
   * becomes an empty string cell.
   */
  private static DataCompactJSONFormatV2.StaticFieldNames getFieldNames(
      DataCompactJSONFormatV2.StaticBox box, Object value, String path) {
    DataCompactJSONFormatV2.StaticFieldNames sfn =
        new DataCompactJSONFormatV2.StaticFieldNames();
    if (box.pathToNames.containsKey(path)) {
      sfn.formName = box.pathToNames.get(path);
      sfn.nameArray = box.pathToNameArrays.get(path);
      return sfn;
    } else {
      JSONArray nameList = parseNames(box, value);
      String formName = addFormNames(box, nameList);
      box.pathToNames.put(path, formName);
      box.pathToNameArrays.put(path, nameList);
      sfn.formName = formName;
      sfn.nameArray = nameList;
      return sfn;
    }
  }

  /**
   * Builds the array envelope for a list at the given path; null elements are skipped.
   */
  private static JSONObject doBuildListData(DataCompactJSONFormatV2.StaticBox box, List data,
      String path) {
    JSONObject obj = new JSONObject();
    JSONArray rows = new JSONArray();
    obj.put("data", rows);
    obj.put("type", "array");
    DataCompactJSONFormatV2.StaticFieldNames sfn = null;

    Iterator it = data.iterator();
    while (it.hasNext()) {
      Object value = it.next();
      if (value == null) {
        continue;
      }
      // The columns come from the first non-null element. An empty list writes no "form" key.
      if (sfn == null) {
        sfn = getFieldNames(box, value, path);
        obj.put("form", sfn.formName);
      }

      // Rows of one list may mix Maps and beans; each is read with its own accessor but against
      // the same column list.
      if (value instanceof Map) {
        rows.put(buildMapBean(box, sfn.nameArray, path, (Map) value));
        continue;
      }
      rows.put(buildBeanBean(box, sfn.nameArray, path, value));
    }

    return obj;
  }

  /**
   * Object envelope for a single nested bean or Map; its form comes from the path cache.
   */
  private static JSONObject buildBeanRecord(DataCompactJSONFormatV2.StaticBox box, Object value,
      String path) {
    JSONObject resultObject = new JSONObject();
    resultObject.put("type", "object");
    DataCompactJSONFormatV2.StaticFieldNames sfn = getFieldNames(box, value, path);
    resultObject.put("form", sfn.formName);
    JSONArray row = null;
    if (value instanceof Map) {
      row = buildMapBean(box, sfn.nameArray, path, (Map) value);
    } else {
      row = buildBeanBean(box, sfn.nameArray, path, value);
    }

    resultObject.put("data", row);
    return resultObject;
  }

  /**
   * Writes id and status only when result infos exist. A bean without its own ResultInfo gets "S"
   * plus the next shared sequence value and Status.PRIMITIVE: for the first root row, form F0 has
   * already taken 0, so the id is "S1". Each column value is then read by name and appended, with
   * the child path built as path + "/" + name.
   */
  private static JSONArray buildBeanBean(DataCompactJSONFormatV2.StaticBox box, JSONArray nameList,
      String path, Object bean) {
    JSONArray resultArray = new JSONArray();
    if (box.infos.hasResultInfo()) {
      ResultInfo info = box.infos.getResultInfo(bean);
      String id = null;
      if (info != null) {
        id = info.getId();
      } else {
        id = "S" + box.nextSeq();
      }

      resultArray.put(id);
      Status st = Status.PRIMITIVE;
      if (info != null) {
        st = info.getStatus();
      }

      resultArray.put(st.toString());
    }

    for (int i = 0; i < nameList.length(); ++i) {
      JSONObject fieldInfo = nameList.getJSONObject(i);
      String fieldName = fieldInfo.getString("name");
      Object value = DataHelper.getValue(bean, fieldName);
      addValueToRow(box, resultArray, value, path + "/" + fieldName, fieldInfo);
    }

    return resultArray;
  }

  /**
   * Map counterpart of buildBeanBean; a column missing from the map reads as null and becomes an
   * empty string cell.
   */
  private static JSONArray buildMapBean(DataCompactJSONFormatV2.StaticBox box, JSONArray nameList,
      String path, Map map) {
    JSONArray resultArray = new JSONArray();
    if (box.infos.hasResultInfo()) {
      ResultInfo info = box.infos.getResultInfo(map);
      String id = null;
      if (info != null) {
        id = info.getId();
      } else {
        id = "S" + box.nextSeq();
      }

      resultArray.put(id);
      Status st = Status.PRIMITIVE;
      if (info != null) {
        st = info.getStatus();
      }

      resultArray.put(st.toString());
    }

    for (int i = 0; i < nameList.length(); ++i) {
      JSONObject fieldInfo = nameList.getJSONObject(i);
      String name = fieldInfo.getString("name");
      Object value = map.get(name);
      addValueToRow(box, resultArray, value, path + "/" + name, fieldInfo);
    }

    return resultArray;
  }

  /**
   * Picks the cell shape from the runtime value: null gives "", an empty List gives [], a
   * non-empty List gives an array of scalars or pairs or a nested array envelope, a ValueText
   * gives a pair, a value with a base type gives its string, and anything else gives a nested
   * object envelope at this path.
   */
  private static void addValueToRow(DataCompactJSONFormatV2.StaticBox box, JSONArray row,
      Object value, String path, JSONObject fieldInfo) {
    // A fixed English locale and an empty Field are used because the static path has no form or
    // context to supply them.
    TypeFacet typeFacet = new FieldTypeFacet(Locale.ENGLISH, new Field());
    if (value == null) {
      row.put("");
    } else if (value instanceof List) {
      List child = (List) value;
      if (child.size() == 0) {
        row.put(new JSONArray());
        return;
      }

      Object first = child.get(0);
      // The first element alone decides how the whole list is written; with a base type, every
      // non-null element goes through createValue, which throws IllegalArgumentException for an
      // element of an unsupported class.
      IType type = box.typeProvider.getTypeByClass(first.getClass().getName());
      if (type != null || first instanceof ValueText) {
        JSONArray values = new JSONArray();
        row.put(values);

        for (int i = 0; i < child.size(); ++i) {
          Object val = child.get(i);
          if (val != null) {
            values.put(type != null ? createValue(box.typeProvider, typeFacet, val)
                : createValueText(box.typeProvider, typeFacet, val));
            // The array mark is set only for ValueText lists, and it sticks per column because
            // setValueTextInfo keeps the first mark.
            if (type == null) {
              setValueTextInfo(fieldInfo, VALUETEXT_ARRAY);
            }
          }
        }
      } else {
        // A list of beans or Maps recurses with this field's path, so all rows reached through
        // this property share one form.
        row.put(doBuildListData(box, child, path));
      }
    } else if (value instanceof ValueText) {
      setValueTextInfo(fieldInfo, VALUETEXT_SINGLE);
      row.put(createValueText(box.typeProvider, typeFacet, value));
    } else {
      IType type = box.typeProvider.getTypeByClass(value.getClass().getName());
      if (type != null) {
        row.put(createValue(box.typeProvider, typeFacet, value));
      } else {
        row.put(buildBeanRecord(box, value, path));
      }
    }

  }

  /**
   * The first kind recorded wins; a column seen first as "single" keeps that mark even if a later
   * row holds a list of pairs.
   */
  private static void setValueTextInfo(JSONObject fieldInfo, String type) {
    if (fieldInfo.has(VALUETEXT)) {
      return;
    }

    fieldInfo.put(VALUETEXT, type);
  }

  /**
   * The cell is [value, text]. A null inner value is still passed to valueToStringV2 with a null
   * string, while an inner value of a class without a base type throws IllegalArgumentException.
   */
  private static JSONArray createValueText(BaseTypeProvider baseTypeProvider, TypeFacet typeFacet,
      Object value) {
    ValueText valueText = (ValueText) value;
    Object strVal = "";
    Object vtValue = valueText.getValue();
    if (vtValue != null) {
      IType type = getValueType(baseTypeProvider, vtValue.getClass());
      if (type == null) {
        throw new IllegalArgumentException("Not support type: " + vtValue.getClass());
      }

      strVal =
          DataFormatHelper.valueToStringV2(typeFacet, vtValue, type.objectToString(typeFacet, vtValue));
    } else {
      strVal = DataFormatHelper.valueToStringV2(typeFacet, vtValue, null);
    }

    JSONArray vt = new JSONArray();
    vt.put(strVal);
    vt.put(DataFormatHelper.textToStringV2(valueText.getText()));
    return vt;
  }

  /**
   * The caller must pass a value whose class has a base type; otherwise getValueType throws.
   */
  private static Object createValue(BaseTypeProvider baseTypeProvider, TypeFacet typeFacet,
      Object value) {
    IType type = getValueType(baseTypeProvider, value.getClass());
    return DataFormatHelper.valueToStringV2(typeFacet, value, type.objectToString(typeFacet, value));
  }

  /**
   * Resolves the type by class name and throws IllegalArgumentException instead of returning null.
   */
  static IType getValueType(BaseTypeProvider baseTypeProvider, Class cls) {
    IType type = baseTypeProvider.getTypeByClass(cls.getName());
    if (type == null) {
      throw new IllegalArgumentException("Not support type class: " + cls.getName());
    } else {
      return type;
    }
  }

  private static class FormInfo {

    String indexName;
    JSONObject[] fieldObjs;
    /**
     * 2 for a subform column and 0 for a plain field, parallel to fieldObjs.
     */
    int[] fieldKinds;

    private FormInfo() {
    }
  }

  /**
   * Per-call state for the instance path: the context supplying locale and type provider, and the
   * form layouts keyed by form name.
   */
  private static class BuildBox {

    DataFormatContext ctx;
    Map<String, FormInfo> formInfos;

    private BuildBox() {
    }
  }

  /**
   * Per-call state for the static path; one box serves one buildListData call, so form names and
   * generated ids restart with each output.
   */
  private static class StaticBox {

    BaseTypeProvider typeProvider;
    FormatDataResultInfos infos;
    Map<String, String> pathToNames = new HashMap();
    // field names per path, without the @id/@status columns
    Map<String, JSONArray> pathToNameArrays = new HashMap<>();
    JSONObject formNames;
    boolean withType;
    /**
     * Shared by form names and generated row ids, so the two number series interleave.
     */
    long seq = 0L;

    StaticBox() {
    }

    long nextSeq() {
      return this.seq++;
    }
  }

  /**
   * Result of getFieldNames: the form's index name and its cached field descriptors.
   */
  private static class StaticFieldNames {

    String formName;
    JSONArray nameArray;

    StaticFieldNames() {
    }
  }
}
