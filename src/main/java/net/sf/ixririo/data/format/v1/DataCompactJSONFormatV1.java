/*
 * Converts result data into a compact JSON document with "version", "head" and "body", where each
 * form is described once in head.forms by its column names and each body row is a plain array of
 * values in that column order. The instance path (format) works from the XMLForm definitions:
 * buildFormDesc names the forms and records each one's columns and subform markers, and
 * getDataArray reads those records recursively to emit rows and nested subform blocks. The static
 * path (beanToJson, listToJson, sourceToJson, resultToJson) needs no form: doBuildListData takes
 * the columns from the first element of each list, either its map keys or its bean properties, and
 * registers a form for it. A one-element long array is threaded through that recursion as a shared
 * counter for form names and generated row ids. A fault passed to the constructor replaces all of
 * this with an error document.
 */
package net.sf.ixririo.data.format.v1;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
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
import net.sf.ixririo.form.XMLForm;
import net.sf.ixririo.format.JSONConstants;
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
 * The compact json format
 */
public class DataCompactJSONFormatV1 implements DataFormat<String> {
	static Logger _logger = LoggerFactory.getLogger(DataCompactJSONFormatV1.class);

	/**
	 * Used only by the static entry points, which have no DataFormatContext to supply a type
	 * provider.
	 */
	private static BaseTypeProvider staticTypeProvider = new DefaultBaseTypeProvider();

	private ResultData _data;

	private XMLFormException _fault;

	private Map _formField = new HashMap();

	private Map _formSubform = new HashMap();

	/**
	 * Holds the text produced by the last call to format.
	 */
	private String _result = null;

	/**
	 * Indentation handed to JSONUtils.jsonToString; the static methods use its overload without an
	 * indent.
	 */
	private byte _indent = 0;

	private FormatDataResultInfosImpl _infos;
	/**
	 * Passed to DataFormatHelper.getResultInfoId for every row, including nested subform rows, and
	 * it is an instance field, so it is not reset between format calls.
	 */
	private SequenceId _seqId = new SequenceId();

	/**
	 * One of the two constructors sets _data and the other sets _fault; format checks _fault
	 * first.
	 */
	public DataCompactJSONFormatV1(ResultData data) {
		_data = data;
	}

	public DataCompactJSONFormatV1(XMLFormException fault) {
		_fault = fault;
	}

	public byte getIndent() {
		return _indent;
	}

	public void setIndent(byte indent) {
		_indent = indent;
	}

	/**
	 * @see net.sf.ixririo.data.DataFormat#format(net.sf.ixririo.data.DataFormatContext)
	 */
	@Override
	public String format(DataFormatContext ctx) {
		// A fault takes precedence, and no head or body is built from data.
		if(_fault != null) {
			_result = DataJSONFormatV1.buildErrors(_fault);
		} else {
			_result = JSONUtils.jsonToString(buildJSON(ctx), _indent);
		}
		return _result;
	}

	private JSONObject buildJSON(DataFormatContext ctx) {
		try {
			JSONObject obj = new JSONObject();

			obj.put("version", JSONConstants.VERSION_1_0);

			JSONObject headObj = new JSONObject();
			obj.put("head", headObj);

			// The instance path has only ResultData, so null is passed as the source; _data itself
			// may still be null here.
			_infos = JsonDataHelper.createFormatDataResultInfosAndSetHead(null, _data, headObj, "compact");

			if(_data != null) {
				JsonDataHelper.addAttachments(ctx, obj, _data.getAttachments());
			}

			JSONObject array;
			// Without a form definition the body is an empty object even if _data holds rows, and
			// head.forms is empty.
			if (_data != null && _data.getForm() != null) {
				int formCount = _data.getForm().getForms().size();
				// Both maps are keyed by form name, filled by buildFormDesc and then read by
				// getDataArray, which is why the head is built before the body.
				Map fieldNames = new HashMap(formCount);
				Map formIdxName = new HashMap(formCount);
				headObj.put("forms", buildFormDesc(_data.getForm(), fieldNames, formIdxName));
				// Starts at the root form; subform blocks are reached through recursion in
				// getDataArray.
				array = getDataArray(ctx, fieldNames, formIdxName, _data.getForm().getRootForm(), _data.getData());
			} else {
				headObj.put("forms", new JSONObject());
				array = new JSONObject();
			}
			obj.put("body", array);

			return obj;
		} catch (JSONException e) {
			// A JSON failure becomes an error document with the code "s.app" and the exception
			// message; buildErrors returns a string, so it is parsed back into a JSONObject.
			try {
				return new JSONObject(
						DataJSONFormatV1.buildErrors(
								new XMLFormException("s.app", e.getMessage())
							)
					);
			} catch (JSONException e1) {
				_logger.error(e1.getLocalizedMessage(), e1);
				JSONUtils.wrapJSONException(e1);
			}

			return null;
		}
	}

	private JSONObject buildFormDesc(XMLForm xform, Map fieldNames, Map formIdxName) throws JSONException {
		// Form keys are F1, F2 and so on, assigned in the iteration order of the getForms() map.
		int idx = 1;
		JSONObject forms = new JSONObject();
		for (Iterator it = xform.getForms().values().iterator(); it.hasNext();) {
			Form form = (Form) it.next();

			JSONObject formObj = new JSONObject();
			String idxName = "F" + (idx++);
			// per form
			forms.put(idxName, formObj);

			JSONArray names = new JSONArray();
			formObj.put("fields", names);

			// These two columns match the id and status values that getDataArray writes at the
			// start of every row.
			if(_infos.hasResultInfo()) {
				names.put("@id");
				names.put("@status");
			}

			JSONArray types;
			JSONArray labels;

			types = new JSONArray();
			types.put(StringType.NAME);
			types.put(StringType.NAME);
			labels = new JSONArray();
			labels.put("");
			labels.put("");

			// Columns are the field names followed by the subform names.
			List tempFieldNames = new ArrayList(form.getFields().keySet());

			tempFieldNames.addAll(form.getSubforms().keySet());

			// text fields are written together with their value field
			for(Iterator fid = form.getFields().values().iterator(); fid.hasNext();) {
				Field field = (Field) fid.next();
				if(field.getTextfield() != null) {
					tempFieldNames.remove(field.getTextfield());
				}
			}

			String[] tempNames = (String[])tempFieldNames.toArray(new String[tempFieldNames.size()]);
			// 2 marks a subform
			int[] tempInd = new int[tempNames.length];

			Map fds = form.getFields();
			Map sfs = form.getSubforms();
			for(int i=0; i<tempNames.length; i++) {
				names.put(tempNames[i]);
				// Subforms are looked up first, so a name present in both maps is treated as a
				// subform.
				Subform sf = (Subform)sfs.get(tempNames[i]);
				if(sf != null) {
					tempInd[i] = 2;
					types.put("subform");
					labels.put(sf.getLabel());
				} else {
					Field field = (Field)fds.get(tempNames[i]);
					types.put(field.getType());
					labels.put(field.getLabel());
				}

			}

			// Stored as {names, markers} and unpacked the same way at the start of getDataArray.
			fieldNames.put(form.getName(), new Object[]{tempNames, tempInd});
			formIdxName.put(form.getName(), idxName);
		}
		return forms;
	}

	/**
	 * Builds {"form": key, "data": [rows]} for one form and recurses for each subform cell.
	 */
	private JSONObject getDataArray(DataFormatContext ctx, Map fieldNameMap, Map formIdxName, Form form, List list) throws JSONException {
		JSONObject forms = new JSONObject();
		Object[] fieldNameInfo = (Object[])fieldNameMap.get(form.getName());
		String[] fieldNames = (String[])fieldNameInfo[0];
		int[] fieldInd = (int[])fieldNameInfo[1];
		forms.put("form",  formIdxName.get(form.getName()));
		JSONArray fieldData = new JSONArray();
		forms.put("data", fieldData);

		// A null list still names its form, with an empty data array.
		if(list == null) {
			return forms;
		}

		BaseTypeProvider baseTypes = ctx.getBaseTypeProvider();

		int listSize = list.size();
		JSONArray row;
		for (int i = 0; i < listSize; i++) {
			Object srcObj = list.get(i);
			// Null elements produce no row at all.
			if(srcObj == null) {
				continue;
			}

			// info may be null; the DataFormatHelper calls below receive it either way.
			ResultInfo info = _infos.getResultInfo(srcObj);
			row = new JSONArray();
			fieldData.put(row);
			if(_infos.hasResultInfo()) {
				row.put(DataFormatHelper.getResultInfoId(info, _seqId));
				row.put(DataFormatHelper.getResultInfoStatus(info).toString());
			}

			for (int f = 0; f < fieldNames.length; f++) {
				String name = fieldNames[f];

				if(fieldInd[f] != 2) {

					Field field = form.getFields().get(name);
					// A fresh facet is built per field and row, using the request locale from the
					// context.
					TypeFacet typeFacet = new FieldTypeFacet(ctx.getLocaleContext().getLocale(), field);

					Object fieldValue = DataHelper.getValue(srcObj, name);
					Object realValue = null;
					String value = null;
					String text = null;
					boolean hasText = false;

					try {
						// There are three value shapes. An Object[] is read as [value, text]. A
						// field with a textfield takes its text from that bean property. Anything
						// else is a plain value. The first two shapes produce a two-element cell.
						if(fieldValue instanceof Object[]) {
							Object[] valueAndText = (Object[]) fieldValue;
							// An empty array yields a null value and no text.
							realValue = valueAndText.length > 0 ? valueAndText[0] : null;

							value = baseTypes.getTypeByName(field.getType()).objectToString(typeFacet, realValue);
							if(valueAndText.length > 1) {
								if(valueAndText[1] != null) {
									text = valueAndText[1].toString();
								}
							}
							hasText = true;

						} else if(field.getTextfield() != null){
							realValue = fieldValue;
							value = baseTypes.getTypeByName(field.getType()).objectToString(typeFacet, fieldValue);

							Object textValue = FormUtils.getBeanProperty(srcObj, field.getTextfield());
							if(textValue != null) {
								text = textValue.toString();
							}
							hasText = true;
						} else {
							realValue = fieldValue;
							value = baseTypes.getTypeByName(field.getType()).objectToString(typeFacet, fieldValue);
						}
					} catch (Exception e) {
						throw new JSONException("Format form data " + form.getName() + "-" + name + ": " + e.getMessage());
					}

					if(hasText) {
						JSONArray values = new JSONArray();
						values.put(DataJSONFormatV1.toStr(realValue, value));
						values.put(DataJSONFormatV1.toStr(null, text));
						row.put(values);
					} else {
						row.put(DataJSONFormatV1.toStr(realValue, value));
					}

				} else {
					Subform sf = form.getSubforms().get(name);
					// The subform property must hold a List or null; a null list gives an empty
					// nested block.
					List subBeans = (List)DataHelper.getValue(srcObj, name);
					// The nested block uses the form that the subform points to, looked up in the
					// whole XMLForm, not the subform's own name.
					JSONObject value = getDataArray(ctx, fieldNameMap, formIdxName, _data.getForm().getForms().get(sf.getForm()), subBeans);
					row.put(value);

					// The summary is added to the nested object only when the helper returns
					// non-null.
					String summary = DataFormatHelper.getSubformSummary(ctx, _data.getForm(), form, sf, srcObj, subBeans);
					if(summary != null) {
						value.put("summary", summary);
					}
				}
			}
		}

		return forms;
	}

	/**
	 * convert the input as form list result.
	 * @param data
	 * @return data as json
	 */
	public static String beanToJson(Object data) {
		// A null bean becomes an empty list, so the body holds a data array with no rows and no
		// form.
		List datas = new ArrayList();
		if (data != null) {
			datas.add(data);
		}

		return listToJson(datas);
	}

	/**
	 * convert the input as form list result.
	 * @param data
	 * @return data as json
	 */
	public static String listToJson(List data) {
		// data must not be null, because its size is read to set totalResults.
		ResultData rd = new ResultData();
		rd.setData(data);
		rd.getResultInfos().setTotalResults(data.size());

		return resultToJson(rd);
	}

	/**
	 * use source data create json object list.
	 *
	 * @param data the data
	 * @return json object data
	 */
	public static String sourceToJson(SourceData data) {
		// The stack trace is printed and the exception is rethrown unchecked, so callers see every
		// failure as an IllegalStateException.
		try {
			return JSONUtils.jsonToString(buildListData(staticTypeProvider, data, null));
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * use result data create json object list.
	 *
	 * @param data the data
	 * @return json object data
	 */
	public static String resultToJson(ResultData data) {
		try {
			// Same wrapping as sourceToJson, with the ResultData supplying both the head and the
			// rows.
			return JSONUtils.jsonToString(buildListData(staticTypeProvider, null, data));
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(e.getLocalizedMessage(), e);
		}
	}

	private static JSONObject buildListData(BaseTypeProvider baseTypeProvider, SourceData source,
			ResultData result) throws JSONException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		JSONObject obj = new JSONObject();

		obj.put("version", JSONConstants.VERSION_1_0);

		JSONObject headObj = new JSONObject();
		obj.put("head", headObj);

		FormatDataResultInfosImpl infos = JsonDataHelper.createFormatDataResultInfosAndSetHead(source, result, headObj, "compact");

		// The source takes priority; the public callers pass exactly one of source and result.
		List dataList = source != null ? source.getData() : result.getData();
		if (dataList == null)
			dataList = new ArrayList();

		JSONObject forms = new JSONObject();
		headObj.put("forms", forms);
		// One counter serves form keys and generated ids alike, so their numbers interleave. For a
		// list of maps the first probe name "F0" is not registered, addFormNames then registers
		// "F1", and the counter stands at 2.
		long[] seq = {0L};
		obj.put("body", doBuildListData(baseTypeProvider, infos, forms, dataList, seq));
		return obj;
	}

	/**
	 * Columns for maps come from their String keys, minus any key starting with "@", in the map's
	 * own key order. Beans get their property names from DataJSONFormatV1.getPropertyNames.
	 */
	static JSONArray parseNames(Object value) {
		if(value == null) return new JSONArray();
		JSONArray ns = new JSONArray();
		if(value instanceof Map) {
			for(Iterator it = ((Map)value).keySet().iterator(); it.hasNext(); ) {
				String key = (String)it.next();
				if(key.startsWith("@")) continue;
				ns.put(key);
			}
		} else {
			List pd = DataJSONFormatV1.getPropertyNames(value);
			for(int i=0; i < pd.size(); i++) {
				ns.put(pd.get(i));
			}
		}
		return ns;
	}

	private static String addFormNames(FormatDataResultInfos infos, JSONObject forms, long[] seq, JSONArray names) throws JSONException {
		String n = "F" + seq[0];
		seq[0]++;
		JSONObject f = new JSONObject();
		forms.put(n, f);
		JSONArray ns = new JSONArray();
		f.put("fields", ns);
		if(infos.hasResultInfo()) {
			ns.put("@id");
			ns.put("@status");
		}
		for(int i=0; i<names.length(); i++) {
			ns.put(names.getString(i));
		}
		return n;
	}

	/**
	 * Only the first non-null element decides the form and its column list. Later elements are read
	 * with the same names, so a list should hold elements of one shape. An empty list yields
	 * {"data": []} with no "form" entry.
	 */
	private static JSONObject doBuildListData(BaseTypeProvider baseTypeProvider, FormatDataResultInfos infos, JSONObject formNames, List data, long[] seq) throws JSONException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		JSONObject obj = new JSONObject();
		JSONArray rows = new JSONArray();
		obj.put("data", rows);

		String formName = null;
		JSONArray nameList = null;

		// Counts written rows only, so the first non-null element is the one that decides the
		// form.
		long idx = 0;

		for (Iterator it = data.iterator(); it.hasNext();) {
			Object value = it.next();
			// null elements are skipped, as in the form-based path
			if (value == null)
				continue;
			// only first
			if(idx == 0) {
				if(value instanceof Map) {
					// Every map probe uses a fresh counter value. Forms are registered only under
					// counter values the counter has already passed, so for maps the lookup below
					// misses and a new form is added.
					formName = "F" + seq[0];
					seq[0]++;
				} else {
					// Beans probe under their class name.
					formName = value.getClass().getName();
				}

				if(formNames.has(formName)) {
					nameList = formNames.getJSONArray(formName);
				} else {
					nameList = parseNames(value);

					formName = addFormNames(infos, formNames, seq, nameList);
				}

				obj.put("form", formName);

			}

			if(value instanceof Map) {
				Map map = (Map)value;
				rows.put(buildMapBean(baseTypeProvider, infos, formNames, formName, nameList, seq, idx, map));
			} else {
				rows.put(buildBeanBean(baseTypeProvider, infos, formNames, formName, nameList, seq, idx, value));
			}
			idx++;
		}

		return obj;
	}

	private static JSONArray buildBeanBean(BaseTypeProvider baseTypeProvider, FormatDataResultInfos infos, JSONObject formNames, String formName, JSONArray nameList, long[] seq, long idx, Object bean) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException, JSONException {
		JSONArray row = new JSONArray();
		if(infos.hasResultInfo()) {
			// A row without a ResultInfo gets an id "S" plus the shared counter and the status
			// PRIMITIVE.
			ResultInfo info = infos.getResultInfo(bean);
			String id = null;
			if(info != null) {
				id = info.getId();
			} else {
				id = "S" + seq[0];
				seq[0]++;
			}
			row.put(id);
			Status st = Status.PRIMITIVE;
			if(info != null) {
				st = info.getStatus();
			}
			row.put(st.toString());
		}

		for(int i=0; i<nameList.length(); i++) {
			// Every name taken from the first element must also be a readable property of this
			// bean.
			PropertyDescriptor pd = FormUtils.getBeanPropertyDescriptor(bean.getClass(), nameList.getString(i));

			Object value = DataHelper.getValue(bean, nameList.getString(i));

			if(!pd.getPropertyType().equals(Status.class)) {
				addValueToRow(baseTypeProvider, infos, formNames, row, value, seq);
			}
		}
		return row;
	}

	private static JSONArray buildMapBean(BaseTypeProvider baseTypeProvider, FormatDataResultInfos infos, JSONObject formNames, String formName, JSONArray nameList, long[] seq, long idx, Map map) throws JSONException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		JSONArray row = new JSONArray();

		if(infos.hasResultInfo()) {
			ResultInfo info = infos.getResultInfo(map);
			String id = null;
			if(info != null) {
				id = info.getId();
			} else {
				id = "S" + seq[0];
				seq[0]++;
			}
			row.put(id);
			Status st = Status.PRIMITIVE;
			if(info != null) {
				st = info.getStatus();
			}
			row.put(st.toString());
		}

		for(int i=0; i<nameList.length(); i++) {
			// A key absent from this map gives a JSON null in its column.
			Object value = map.get(nameList.getString(i));

			addValueToRow(baseTypeProvider, infos, formNames, row, value, seq);
		}
		return row;
	}

	private static void addValueToRow(BaseTypeProvider baseTypeProvider, FormatDataResultInfos infos, JSONObject formNames, JSONArray row, Object value, long[] seq) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException, JSONException {
		// Null becomes JSON null, and a List becomes a nested block that registers its own form.
		// Numbers and Booleans are written unchanged. Any other value is converted to text by the
		// type registered for its class.
		if(value == null) {
			row.put(JSONObject.NULL);
		} else if(value instanceof List) {
			row.put(doBuildListData(baseTypeProvider, infos, formNames, (List)value, seq));
		} else if(value instanceof Number || value instanceof Boolean) {
			row.put(value);
		} else {
			IType type = baseTypeProvider.getTypeByClass(value.getClass().getName());
			if(type == null) {
				throw new IllegalArgumentException("Not support type class: " + value.getClass().getName());
			}
			// Formatting uses English and an empty Field, so the output does not depend on any
			// request locale or field settings. A class with no registered type throws, and the
			// public entry points wrap that failure.
			row.put(DataJSONFormatV1.toStr(value, type.objectToString(new FieldTypeFacet(Locale.ENGLISH, new Field()), value)));
		}
	}

}
