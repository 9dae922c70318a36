/*
 * Serializes result data into a flat JSON document with a "version", a "head" of paging and fault
 * fields, optional "attachments" and a "body" array of row objects. The instance path goes from
 * format to buildJSON, which walks the form tree through getDataArray and recurses into each
 * subform. Field and subform name arrays are cached per form name in two instance maps, and every
 * row and nested call shares one SequenceId. The static path (beanToJson, listToJson,
 * resultToJson) needs no form: it takes column names from the first element of each list. Rows
 * without result info are numbered by a counter that nested lists share.
 */
package net.sf.ixririo.data.format;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.data.Attachments;
import net.sf.ixririo.data.DataFormat;
import net.sf.ixririo.data.DataFormatContext;
import net.sf.ixririo.data.DataHelper;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.data.ResultInfo;
import net.sf.ixririo.data.ResultInfos;
import net.sf.ixririo.data.Status;
import net.sf.ixririo.data.impl.DataFormatHelper;
import net.sf.ixririo.data.impl.FieldTypeFacet;
import net.sf.ixririo.data.impl.SequenceId;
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
import org.json.JSONString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataFlatJSONFormat implements DataFormat<String> {
	/**
	 * Wraps text that is already JSON, so org.json writes it verbatim through toJSONString instead
	 * of quoting it as a string value.
	 */
	private class RawJSONString implements JSONString {
		private String json;

		public RawJSONString(String json) {
			this.json = json;
		}

		public String toJSONString() {
			return json;
		}
	}

	static Logger _logger = LoggerFactory.getLogger(DataFlatJSONFormat.class);

	private static BaseTypeProvider staticTypeProvider = new DefaultBaseTypeProvider();

	private ResultData _data;
	private XMLFormException _fault;
	/**
	 * Keyed by form name: the field names written as columns for that form, computed on the first
	 * call for that form and reused for every later row and nested call on this instance.
	 */
	private Map _formField = new HashMap();
	/**
	 * Keyed by form name: the subform names of that form, filled at the same moment as _formField.
	 */
	private Map _formSubform = new HashMap();
	private String _result = null;
	private SequenceId _seqId = new SequenceId();
	private String _version = "1.0";

	public DataFlatJSONFormat(ResultData data) {
		_data = data;
	}

	public DataFlatJSONFormat(XMLFormException fault) {
		_fault = fault;
	}

	public String getVersion() {
		return _version;
	}

	public void setVersion(String version) {

	}

	/**
	 * The fault constructor leaves _data null, so the fault branch must be checked first;
	 * otherwise buildJSON reads _data.
	 */
	public String format(DataFormatContext ctx) {
		if (_fault != null) {
			_result = DataJSONFormat.buildErrors(_fault);
		} else {
			_result = JSONUtils.jsonToString(buildJSON(ctx));
		}

		return _result;
	}

	private JSONObject buildJSON(DataFormatContext ctx) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("version", "1.0");

			JSONObject headObj = new JSONObject();
			obj.put("head", headObj);

			headObj.put("faultcode", _data.getResultInfos().getFaultCode());
			headObj.put("faultstring", DataJSONFormat
					.faultString(_data.getResultInfos().getFaultString()));
			headObj.put("firstresult", _data.getResultInfos().getFirstResult());
			headObj.put("totalresults", _data.getResultInfos()
					.getTotalResults());
			headObj.put("bodytype", "flat");

			Attachments attachments = _data.getAttachments();
			// With no attachments the name array is empty, so no "attachments" key is written at
			// all.
			String[] attachNames = attachments != null ? attachments
					.getAttachmentNames() : new String[0];
			if (attachments != null && attachNames.length > 0) {
				JSONObject attObj = new JSONObject();
				obj.put("attachments", attObj);

				for (int i = 0; i < attachNames.length; i++) {
					String key = attachNames[i];
					String value = ctx
							.formatAttachment(
									"application/xmlform-flat+json",
									String.class, attachments
											.getAttachment(key));
					// 必须放个对象 不能放个String
					if (value != null)
						attObj.put(key, new RawJSONString(value));
				}
			}

			JSONArray array;
			// Without a form there is no column layout, so the body falls back to an empty array.
			if (_data.getForm() != null)
				array = getDataArray(ctx, _data.getForm().getRootForm(),
						_data.getData());
			else {
				array = new JSONArray();
			}

			obj.put("body", array);

			return obj;
		} catch (JSONException e) {
			try {
				return new JSONObject(DataJSONFormat
						.buildErrors(new XMLFormException(
								"s.app", e.getMessage())));
			} catch (JSONException e1) {
				_logger.error(e1.getLocalizedMessage(), e1);
				JSONUtils.wrapJSONException(e1);
				return null;
			}
		}
	}

	/**
	 * Builds one JSON object per non-null element of list, recursing into each subform with that
	 * subform's own form definition. A null list still fills the name caches first and then yields
	 * an empty array.
	 */
	private JSONArray getDataArray(DataFormatContext ctx, Form form, List list)
			throws JSONException {
		BaseTypeProvider baseTypeProvider = ctx.getBaseTypeProvider();

		JSONArray rows = new JSONArray();
		String[] fieldNames = (String[]) (String[]) _formField
				.get(form.getName());
		String[] sfNames = (String[]) (String[]) _formSubform.get(form.getName());

		if (fieldNames == null) {
			List fieldNameList = new ArrayList(2 + form.getFields().size()
					+ form.getSubforms().size());
			fieldNameList.addAll(form.getFields().keySet());

			Iterator fieldIt = form.getFields().values().iterator();
			Set textFields = new HashSet();
			// A field named as another field's textfield gets no column of its own, because its
			// value is written as the second element of the owning field's pair. For example,
			// "dept" with textfield "deptName" yields only a "dept" column holding [value, text].
			while (fieldIt.hasNext()) {
				Field field = (Field) fieldIt.next();
				if (field.getTextfield() != null)
					fieldNameList.remove(field.getTextfield());
			}

			// Names are sorted only when debug logging is enabled; otherwise the iteration order
			// of the form's maps decides column order.
			if (DataFlatJSONFormat._logger.isDebugEnabled())
				Collections.sort(fieldNameList);

			fieldNames = (String[]) (String[]) fieldNameList.toArray(new String[fieldNameList.size()]);
			_formField.put(form.getName(), fieldNames);

			List sfNameList = new ArrayList(form.getSubforms().keySet());
			if (DataFlatJSONFormat._logger.isDebugEnabled()) {
				Collections.sort(sfNameList);
			}
			sfNames = (String[]) (String[]) sfNameList.toArray(new String[sfNameList.size()]);
			_formSubform.put(form.getName(), sfNames);
		}

		if (list == null) {
			return rows;
		}

		int listSize = list.size();
		for (int i = 0; i < listSize; i++) {
			Object srcObj = list.get(i);
			// Null elements are skipped, so the body can hold fewer rows than the list has
			// elements.
			if (srcObj == null) {
				continue;
			}

			ResultInfo info = _data.getResultInfos().getResultInfo(srcObj);
			JSONObject row = new JSONObject();

			// The row is added before it is filled; the array holds the same object, so later puts
			// still appear in the output.
			rows.put(row);

			// "@id" and "@status" are written only when the result infos hold any info at all; the
			// shared _seqId goes to the id helper for every row.
			if (_data.getResultInfos().hasResultInfo()) {
				row.put("@id", DataFormatHelper.getResultInfoId(info, _seqId));
				row.put("@status", DataFormatHelper.getResultInfoStatus(info)
						.toString());
			}

			for (int f = 0; f < fieldNames.length; f++) {
				String name = fieldNames[f];

				Field field = (Field) form.getFields().get(name);
				TypeFacet typeFace = new FieldTypeFacet(ctx.getPastport()
						.getLocale(), field);
				Object fieldValue = DataHelper.getValue(srcObj, name);

				Object realValue = null;
				String value = null;
				String text = null;
				boolean hasText = false;
				try {
					// Three value shapes. An Object[] is read as {value, text}, so {5, "Five"}
					// gives a pair whose second element is "Five", and an empty array leaves the
					// value null. A field with a textfield reads its text from that bean property.
					// Any other field gives a single value.
					if (fieldValue instanceof Object[]) {
						Object[] vtf = (Object[]) (Object[]) fieldValue;
						if (vtf.length > 0)
							realValue = vtf[0];
						value = baseTypeProvider.getTypeByName(field.getType())
								.objectToString(typeFace, realValue);

						if ((vtf.length > 1) && (vtf[1] != null))
							text = vtf[1].toString();
						hasText = true;
					} else if (field.getTextfield() != null) {
						realValue = fieldValue;
						value = baseTypeProvider.getTypeByName(field.getType())
								.objectToString(typeFace, fieldValue);

						Object textValue = FormUtils.getBeanProperty(srcObj,
								field.getTextfield());
						if (textValue != null) {
							text = textValue.toString();
						}
						hasText = true;
					} else {
						realValue = fieldValue;
						value = baseTypeProvider.getTypeByName(field.getType())
								.objectToString(typeFace, fieldValue);
					}
				} catch (Exception e) {
					// Every conversion failure is rethrown as a JSONException naming the form and
					// field, so it reaches the catch in buildJSON.
					throw new JSONException("Format form data "
							+ form.getName() + "-" + name + ": "
							+ e.getMessage());
				}

				if (hasText) {
					JSONArray values = new JSONArray();
					values.put(DataJSONFormat.toStr(realValue, value));
					// A missing text is written as an empty string, so a pair always has two
					// elements.
					values.put(text != null ? text : "");
					row.put(name, values);
				} else {
					row.put(name, DataJSONFormat.toStr(realValue, value));
				}
			}

			for (int s = 0; s < sfNames.length; s++) {
				String name = sfNames[s];

				Subform sf = (Subform) form.getSubforms().get(name);
				// The subform property must hold a List or null; null gives an empty nested array.
				List subBeans = (List) DataHelper.getValue(srcObj, name);

				JSONArray value = getDataArray(ctx, (Form) (Form) _data
						.getForm().getForms().get(sf.getForm()), subBeans);

				row.put(name, value);

				String summary = DataFormatHelper
						.getSubformSummary(ctx, this._data.getForm(), form, sf,
								srcObj, subBeans);
				// A non-null summary is added beside the rows under name + "-summary", for example
				// "items-summary".
				if (summary != null)
					row.put(name + "-" + "summary", summary);
			}

		}

		return rows;
	}

	/**
	 * A null bean gives a body with no rows and totalresults 0.
	 */
	public static String beanToJson(Object data) {
		List datas = new ArrayList();
		if (data != null)
			datas.add(data);
		return listToJson(datas);
	}

	/**
	 * data must be non-null because its size is read; maxresults is set to Integer.MAX_VALUE and
	 * firstresult to 0.
	 */
	public static String listToJson(List data) {
		ResultData rd = new ResultData();
		rd.setData(data);
		rd.getResultInfos().setFirstResult(0L);
		rd.getResultInfos().setMaxResults(2147483647L);
		rd.getResultInfos().setTotalResults(data.size());

		return resultToJson(rd);
	}

	/**
	 * Uses the static DefaultBaseTypeProvider instead of a context. Any failure is printed and
	 * rethrown unchecked as IllegalStateException.
	 */
	public static String resultToJson(ResultData data) {
		try {
			return JSONUtils.jsonToString(buildListData(staticTypeProvider,
					data));
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * The head always reports fault code "ok" with an empty fault string, and it adds
	 * "maxresults", which the instance path leaves out.
	 */
	private static JSONObject buildListData(BaseTypeProvider baseTypeProvider,
			ResultData result) throws JSONException, IllegalAccessException,
			InvocationTargetException, NoSuchMethodException {
		JSONObject obj = new JSONObject();
		obj.put("version", "1.0");

		JSONObject headObj = new JSONObject();
		obj.put("head", headObj);

		headObj.put("faultcode", "ok");
		headObj.put("faultstring", "");
		headObj.put("firstresult", result.getResultInfos().getFirstResult());
		headObj.put("totalresults", result.getResultInfos().getTotalResults());
		headObj.put("maxresults", result.getResultInfos().getMaxResults());
		headObj.put("bodytype", "flat");

		// One-element array so that every nested doBuildListData call advances the same counter.
		// Generated ids run "S0", "S1", … across the whole document, not per list.
		long[] seq = { 0L };
		obj
				.put(
						"body",
						doBuildListData(baseTypeProvider, result
								.getResultInfos(), parseNames(result.getData()),
								result.getData(), seq));

		return obj;
	}

	/**
	 * Column names come only from the first element. Map keys starting with "@" are skipped, and
	 * each key is cast to String; keys or properties found only in later elements are never
	 * written.
	 */
	static String[] parseNames(List data) {
		if ((data == null) || (data.size() == 0)) {
			return new String[0];
		}

		List ns = new ArrayList();

		Object value = data.get(0);
		if ((value instanceof Map)) {
			Map map = (Map) value;

			Iterator it = map.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				if (!(key.startsWith("@")))
					ns.add(key);
			}
		} else {
			ns = DataJSONFormat.getPropertyNames(value);
		}
		return (String[]) (String[]) ns.toArray(new String[ns.size()]);
	}

	/**
	 * Each element becomes one row in list order; a Map goes through buildMapBean and anything
	 * else is read as a bean.
	 */
	private static JSONArray doBuildListData(
			BaseTypeProvider baseTypeProvider, ResultInfos infos,
			String[] nameList, List data, long[] seq) throws JSONException,
			IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		JSONArray names = new JSONArray();
		if (infos.hasResultInfo()) {
			names.put("@id");
			names.put("@status");
		}

		for (int i = 0; i < nameList.length; i++) {
			names.put(nameList[i]);
		}

		JSONArray rows = new JSONArray();
		long idx = 0L;
		Iterator it = data.iterator();
		while (it.hasNext()) {
			Object value = it.next();
			if ((value instanceof Map))
				rows.put(buildMapBean(baseTypeProvider, infos, nameList, seq,
						idx, (Map) value));
			else {
				rows.put(buildBeanBean(baseTypeProvider, infos, nameList, seq,
						idx, value));
			}
			++idx;
		}
		return rows;
	}

	/**
	 * A bean with no result info gets the next "S" id and status PRIMITIVE. Properties whose
	 * declared type is Status are left out of the columns.
	 */
	private static JSONObject buildBeanBean(BaseTypeProvider baseTypeProvider,
			ResultInfos infos, String[] nameList, long[] seq, long idx,
			Object bean) throws IllegalAccessException,
			InvocationTargetException, NoSuchMethodException, JSONException {
		JSONObject row = new JSONObject();
		if (infos.hasResultInfo()) {
			ResultInfo info = infos.getResultInfo(bean);

			String id = null;
			if (info == null) {
				id = "S" + seq[0];
				++seq[0];
			} else {
				id = info.getId();
			}

			row.put("@id", id);

			Status st = Status.PRIMITIVE;
			if (info != null)
				st = info.getStatus();

			row.put("@status", st.toString());
		}

		for (int i = 0; i < nameList.length; i++) {
			PropertyDescriptor pd = FormUtils.getBeanPropertyDescriptor(bean
					.getClass(), nameList[i]);
			Object value = DataHelper.getValue(bean, nameList[i]);

			if (!(pd.getPropertyType().equals(Status.class)))
				addValueToRow(baseTypeProvider, infos, row, nameList[i], value,
						seq);
		}
		return row;
	}

	/**
	 * Same id and status rule as buildBeanBean; a name missing from the map is written as JSON
	 * null.
	 */
	private static JSONObject buildMapBean(BaseTypeProvider baseTypeProvider,
			ResultInfos infos, String[] nameList, long[] seq, long idx, Map map)
			throws JSONException, IllegalAccessException,
			InvocationTargetException, NoSuchMethodException {
		JSONObject row = new JSONObject();
		if (infos.hasResultInfo()) {
			ResultInfo info = infos.getResultInfo(map);

			String id = null;
			if (info != null) {
				id = info.getId();
			} else {
				id = "S" + seq[0];
				++seq[0];
			}

			row.put("@id", id);

			Status st = Status.PRIMITIVE;
			if (info != null)
				st = info.getStatus();

			row.put("@status", st.toString());
		}

		for (int i = 0; i < nameList.length; i++) {
			Object value = map.get(nameList[i]);

			addValueToRow(baseTypeProvider, infos, row, nameList[i], value, seq);
		}
		return row;
	}

	/**
	 * Null is written as JSON null. A List becomes a nested array whose columns come from its own
	 * first element, sharing seq. Numbers and booleans stay JSON primitives. Every other value is
	 * formatted by the type registered for its class name, using the default locale and a blank
	 * Field.
	 */
	private static void addValueToRow(BaseTypeProvider baseTypeProvider,
			ResultInfos infos, JSONObject row, String name, Object value,
			long[] seq) throws IllegalAccessException,
			InvocationTargetException, NoSuchMethodException, JSONException {
		if (value == null) {
			row.put(name, JSONObject.NULL);
		} else if ((value instanceof List)) {
			List child = (List) value;
			row.put(name, doBuildListData(baseTypeProvider, infos,
					parseNames(child), child, seq));
		} else if (((value instanceof Number))
				|| ((value instanceof Boolean))) {
			row.put(name, value);
		} else {
			IType type = baseTypeProvider.getTypeByClass(value.getClass()
					.getName());
			row.put(name, DataJSONFormat.toStr(value, type.objectToString(
					new FieldTypeFacet(Locale.getDefault(), new Field()),
					value)));
		}
	}
}
