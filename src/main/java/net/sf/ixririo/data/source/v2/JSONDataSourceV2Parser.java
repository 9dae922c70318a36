/*
 * Turns a version-2 JSON document into form data objects, a query, or a form exception, depending
 * on the head's body type. parse stores the parse context, form and locale in fields and then
 * calls parseJson, which reads the head, validates the body type and hands the body to the query,
 * flat or compact reader. The private readers therefore rely on those fields being set first, and
 * each instance holds the state of its last parse. Flat bodies name fields by JSON keys, while
 * compact bodies give rows as arrays whose column layout comes from the head's forms section and
 * is cached per form name in maps passed through the recursion. Both readers build one object per
 * row, record its SourceInfo with level and parent, set field values, nest subforms one level
 * deeper, and run form and list checks when checking is allowed.
 */
package net.sf.ixririo.data.source.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.ixririo.LocaleContext;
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
import net.sf.ixririo.data.impl.ValueTextPair;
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

class JSONDataSourceV2Parser {
	/**
	 * Describes one column of a compact row layout: type 1 is a form field and 2 a subform, idx is
	 * the column's position in the row array, and vtKind copies the header's "valuetext" setting
	 * ("single" for a [value, text] pair, "array" for a list of such pairs, anything else for
	 * plain values).
	 */
	private class Entry {
		int type;
		int idx;
		String name;
		String vtKind;
	}
	private static Logger _logger = LoggerFactory.getLogger(JSONDataSourceV2Parser.class);
	private JSONObject _json;
	private XMLForm _xmlForm;
	private LocaleContext _localeContext;
	private ParseDataSourceInfosImpl _infos;
	private SourceParseContext _parseContext;
	private TypeContext _typeContext;
	private SequenceId _seqId = new SequenceId();
	public JSONDataSourceV2Parser(JSONObject obj) {
		_json = obj;
	}

	/**
	 * Fills infos as it goes and returns a result whose data is a list: a query or a single
	 * compact object is wrapped in a one-element list, while an invalidform body returns its
	 * ParseDataSourceResult unchanged. Errors recorded in infos during parsing, and any
	 * JSONException, surface as a DataSourceException carrying the invalid forms.
	 */
	public ParseDataSourceResult parse(
			SourceParseContext parseContext,
			ParseDataSourceInfosImpl infos,
			Set<String> bodyTypes)
	throws DataSourceException {
		_parseContext = parseContext;
		_xmlForm = parseContext.getForm();
		_localeContext = parseContext.getLocaleContext();
		_infos = infos;
		_infos.setVersion("2.0");
		// Built before parseJson because every field value conversion below uses this context.
		_typeContext = new TypeContextImpl(_localeContext, parseContext.getSourceType(), parseContext.getFunctionProvider());
		Object data = null;
		try {
			data = parseJson(bodyTypes);
			// Field-level problems are collected in infos rather than thrown, so this check turns
			// them into one exception after the whole body has been read.
			if (_infos.hasError()) {
				throw new DataSourceException(_infos.getInvalidForms());
			}
		} catch (JSONException e) {
			throw new DataSourceException(e, _infos.getInvalidForms());
		}

		if (data instanceof ParseDataSourceResult)
			return (ParseDataSourceResult)data;
		
		List listData = null;
		if (data instanceof List)
			listData = (List)data;
		else {
			listData = new ArrayList<Object>(1);
			listData.add(data);
		}
		return new ParseDataSourceResult(listData);
	}

	/**
	 * Without a head, the body type defaults to "flat" and no compact layouts are known. The
	 * layouts under head "forms" are read only when a form definition is present; without a form
	 * or without a body the result is an empty list.
	 */
	private Object parseJson(Set<String> bodyTypes) throws JSONException, DataSourceException {
		JSONObject obj = _json;
		JSONObject formsObj = new JSONObject();
		String bodyType = "flat";
		if (obj.has("head")) {
			JSONObject headObj = obj.getJSONObject("head");
			JsonDataHelper.parseSourceInfos(headObj, _infos);
			
			if (headObj.has("forms") && _xmlForm != null) {
				formsObj = headObj.getJSONObject("forms");
			}
			if (headObj.has("bodytype")) {
				bodyType = headObj.getString("bodytype");
			}
		}
		SourceHelper.checkBodyTypes(bodyTypes, bodyType);
		if ("invalidform".equals(bodyType)) {
			// An invalidform document is answered from the whole object, before body or form
			// presence is checked.
			return new ParseDataSourceResult(JsonDataHelper.parseFormException(obj));
		}
		// Per-form-name caches for compact bodies: fieldNames maps a form name to its Entry list
		// and attIdx to its {idColumn, statusColumn} pair, so each layout is parsed once per body
		// and reused by every nested list of that form.
		Map attIdx = new HashMap();
		Map fieldNames = new HashMap(0);
		if (_xmlForm != null && obj.has("body")) {
			Object body = obj.get("body");
			if ("query".equals(bodyType)) {
				if (!(body instanceof JSONObject))
					throw new DataSourceException("Invalid format: body must by json object", 
							_infos.getInvalidForms());
				_infos.setSingle(true);
				return parseQuery(_xmlForm.getRootForm(), (JSONObject)body);
			}
			if ("flat".equals(bodyType)) {
				JSONArray bodyArray = null;
				if (body instanceof JSONArray) 
					bodyArray = (JSONArray)body;
				else if (body instanceof JSONObject) {
					bodyArray = new JSONArray();
					bodyArray.put(body);
					// A lone object is read as a one-row list and marked single.
					_infos.setSingle(true);
				} else 
					throw new JSONException("Invalid format: body must be array or object");
				return parseFlatList(0, null, _xmlForm.getRootForm(), null, null, bodyArray);
			}
			if (!(body instanceof JSONObject))
				throw new DataSourceException("Invalid format: body must by json object", _infos.getInvalidForms());
			JSONObject compactObj = (JSONObject)body;
			// Any body type other than query and flat is read as compact; a compact body without a
			// form key, or with null data, gives an empty list.
			if (compactObj.has("form") && compactObj.has("data") && !compactObj.isNull("data")) {
				Object compactData = parseCompactList(formsObj, fieldNames, attIdx, 0, null, _xmlForm.getRootForm(), null, null, compactObj);
				// Single when the compact root used "type":"object" and so produced one object
				// rather than a list.
				_infos.setSingle(!(compactData instanceof List));
				return compactData;
			}
			return new ArrayList();
		} else {
			return new ArrayList();
		}
	}
	
	private List parseCompactFieldNames(Form form, JSONArray fieldNames, int[] att) throws JSONException {
		List nameList = new ArrayList(fieldNames.length());
		for (int i=0; i < fieldNames.length(); i++) {
			JSONObject fieldInfo = fieldNames.getJSONObject(i);
			String name = fieldInfo.getString("name");
			if ("@id".equals(name)) {
				att[0] = i;
				
			} else if ("@status".equals(name)) {
				att[1] = i;
			} else {
				Entry e = new Entry();
				e.name = name;
				e.idx = i;
				if (fieldInfo.has("valuetext"))
					e.vtKind = fieldInfo.getString("valuetext");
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
	 * Reads one compact list, or one object when type is object, for form at the given level,
	 * parsing the column layout from formsObj only the first time this form name is met. The
	 * layout is looked up under the list's own "form" key; if formsObj lacks it, getJSONObject
	 * throws a JSONException. Each row must be a JSON array and is read by parseCompactObject with
	 * the same parent.
	 */
	private Object parseCompactList(JSONObject formsObj, Map fieldNames, Map attIdx, int level, String sfName, Form form, SourceInfo pinfo, Object parent, JSONObject arrayObj) throws JSONException {
		if (!fieldNames.containsKey(form.getName())) {
			List nameList = new ArrayList(0);
			int[] att = new int[] {-1, -1};
			JSONArray fns = null;
			JSONObject tmpForm = formsObj.getJSONObject(arrayObj.getString("form"));
			fns = tmpForm.getJSONArray("fields");
			nameList = parseCompactFieldNames(form, fns, att);
			fieldNames.put(form.getName(), nameList);
			attIdx.put(form.getName(), att);
		}
		// "type":"object" means "data" is one row rather than an array of rows, and a single
		// object is returned instead of a list. Rows keep the list's level, as in the flat reader.
		if (arrayObj.has("type") && "object".equals(arrayObj.get("type"))) {
			JSONArray array = arrayObj.getJSONArray("data");
			return parseCompactObject(formsObj, fieldNames, attIdx, level, sfName, form, pinfo, parent, array);
		}
		JSONArray array = arrayObj.getJSONArray("data");		
		List result = new ArrayList(array.length());
		for (int i=0; i < array.length(); i++) {
			result.add(parseCompactObject(formsObj, fieldNames, attIdx, level, sfName, form, pinfo, parent, array.getJSONArray(i)));
		}
		// Uniqueness across rows can only be checked once the whole list is built.
		if (_infos.isAllowCheck()) SourceHelper.checkListUniques(_localeContext, form, _infos, result);
		return result;				
	}
	
	/**
	 * Builds one object from a compact row by walking the cached entries, so row columns not named
	 * in the layout are ignored and a row shorter than the layout makes get(idx) throw. A subform
	 * column must be a JSON object, and its list is read one level deeper with this row's object
	 * as parent.
	 */
	private Object parseCompactObject(
			JSONObject formsObj,
			Map fieldNames,
			Map attIdx,
			int level,
			String sfName,
			Form form, 
			SourceInfo pinfo, // parent info
			Object parent, // parent object
			JSONArray srcObj) throws JSONException {
		List nameList = (List)fieldNames.get(form.getName());
		int[] att = (int[])attIdx.get(form.getName());
		Object resultObj = DataHelper.createObject(form.getFormClass());
		SourceInfo info = _infos.createSourceInfo(parent, sfName, resultObj);
		// -1 in att means the layout has no such column.
		if (att[0]>=0)
			info.setId(srcObj.getString(att[0]));
		if (att[1]>=0)
			info.setStatus(Status.valueOf(srcObj.getString(att[1])));
		info.setLevel(level);
		info.setForm(form);
		
		Set<String> infoFieldNames = info.getFieldNames();
		@SuppressWarnings("unchecked")
		Set<String> infoSubformNames = info.getSubformNames();
		int nameSize = nameList.size();
		for (int n=0; n < nameSize; n++) {
			Entry en = (Entry)nameList.get(n);
			if (en.type==1) { // field
				Field field = form.getFields().get(en.name);
				infoFieldNames.add(en.name);
				Object obj = srcObj.get(en.idx);
				Object value = parseCompactFieldValue(field, en, info, obj);
				SourceHelper.setFieldValue(_parseContext.getBaseTypeProvider(), resultObj, field.getName(), field.getTextfield(), value);
			} else { // subform
				Subform sf = form.getSubforms().get(en.name);
				Form subForm = _xmlForm.getForms().get(sf.getForm());
				JSONObject sfObj = srcObj.getJSONObject(en.idx);
				// A subform column without form or data leaves the subform unset and its name
				// unrecorded.
				if (sfObj.has("form") && sfObj.has("data")) {
					
					Object value = parseCompactList(formsObj, fieldNames, attIdx, level+1, en.name, subForm, info, resultObj, sfObj);
					
					if (sfObj.has("summary")) {
						SourceHelper.setSummaryField(resultObj, sf, sfObj.getString("summary"), info);
					}
					// The subform name is recorded only when the shape check accepts the value,
					// whereas the flat reader records it before checking.
					if (SourceHelper.checkSubformShape(_parseContext.getLocaleContext(), sf, info, value)) {
						infoSubformNames.add(en.name);
						SourceHelper.setSubformValue(resultObj, sf.getName(), value);
					}
				}
			}
		}
		if (_infos.isAllowCheck()) SourceHelper.checkForm(_parseContext, _xmlForm, form, _infos, info, resultObj);
		return resultObj;
	}
	
	/**
	 * Every array element must be a JSON object; getJSONObject throws otherwise.
	 */
	private List parseFlatList(
			int level,
			String sfName,
			Form form, 
			SourceInfo pinfo, // parent info
			Object parent, // parent object
			JSONArray array) throws JSONException {
		List result = new ArrayList(array.length());
		for (int i=0; i < array.length(); i++) {
			result.add(parseFlatObject(level, sfName, form, pinfo, parent, array.getJSONObject(i)));
		}
		if (_infos.isAllowCheck()) SourceHelper.checkListUniques(_localeContext, form, _infos, result);
		return result;		
	}
	
	private Object parseFlatObject(
			int level,
			String sfName,
			Form form, 
			SourceInfo pinfo, // parent info
			Object parent, // parent object
			JSONObject srcObj) throws JSONException {
		Object resultObj = DataHelper.createObject(form.getFormClass());
		SourceInfo info = _infos.createSourceInfo(parent, sfName, resultObj);
		info.setLevel(level);
		info.setForm(form);
		
		Set<String> infoFieldNames = info.getFieldNames();
		@SuppressWarnings("unchecked")
		Set<String> infoSubformNames = info.getSubformNames();
		
		Iterator it = srcObj.keys();
		while (it.hasNext()) {
			String name = (String)it.next();
			Field field = form.getFields().get(name);
			Object obj = srcObj.get(name);
			if (field != null) { // field
				infoFieldNames.add(name);
				Object value = parseFlatFieldValue(field, info, obj);
				SourceHelper.setFieldValue(_parseContext.getBaseTypeProvider(), resultObj, name, field.getTextfield(), value);
			} else {
				Subform sf = form.getSubforms().get(name);
				if (sf != null) { // subform
					infoSubformNames.add(name);
					Form subform = _xmlForm.getForms().get(sf.getForm());
					if (obj instanceof JSONObject) {
						Object value = parseFlatObject(level+1, name, subform, info, resultObj, (JSONObject)obj);
						// A value rejected by the shape check is not stored, but the subform name
						// has already been recorded.
						if (!SourceHelper.checkSubformShape(_parseContext.getLocaleContext(), sf, info, value))
							continue;
						SourceHelper.setSubformValue(resultObj, name, value);
					} else if (obj instanceof JSONArray) {
						JSONArray sfObj = (JSONArray)obj;
						List value = parseFlatList(level+1, name, subform, info, resultObj, sfObj);
						
						// Summary text travels as a sibling key, e.g. subform "lines" reads
						// "lines-summary"; it is applied only for list-shaped subforms.
						String sumName = name + "-summary";
						if (srcObj.has(sumName)) {
							SourceHelper.setSummaryField(resultObj, sf, srcObj.getString(sumName), info);
						}
						if (!SourceHelper.checkSubformShape(_parseContext.getLocaleContext(), sf, info, value))
							continue;
						SourceHelper.setSubformValue(resultObj, name, value);
					}
				} else {
					if ("@id".equals(name))
						info.setId(srcObj.getString(name));
					else if ("@status".equals(name))
						info.setStatus(Status.valueOf(srcObj.getString(name)));
				}
			}
		}
		if (_infos.isAllowCheck()) SourceHelper.checkForm(_parseContext, _xmlForm, form, _infos, info, resultObj);
		return resultObj;
	}
	
	private Object parseFlatFieldValue(Field field, SourceInfo info, Object fieldValue) {
		String valStr = null;
		String text = null;
		boolean hasText = false;
		if (fieldValue instanceof JSONArray) {
			JSONArray arrObj = (JSONArray)fieldValue;
			// array of single values or valuetext objects
			List values = new ArrayList(arrObj.length());
			for (int m=0; m < arrObj.length(); m++) {
				Object itemValue = arrObj.get(m);
				String str = null;
				Object value = null;
				if (itemValue instanceof JSONArray)
					throw new JSONException("Invalid xmlform json format");
				if (itemValue instanceof JSONObject) {
					JSONObject vtObj = (JSONObject)itemValue;
					if (!isValueTextObject(vtObj))
						throw new JSONException("Invalid format: valuetext array must be valuetext object or single value");
					str = vtObj.isNull("v") ? null : vtObj.get("v").toString();
					text = vtObj.isNull("t") ? null : vtObj.get("t").toString();
					ErrorValuePair evp = SourceHelper.parseFieldValue(
							_parseContext.getBaseTypeProvider(), _typeContext,
							field, info, str);
					if (evp.getError()!=IType.NO_ERROR)
						return null;
					value = new ValueTextPair(evp.getValue(), text);
				} else {
					str = itemValue==JSONObject.NULL ? null : itemValue.toString();
					// Only plain items are tested for emptiness; a vt item with a null v goes
					// straight to conversion.
					if (FormUtils.isEmpty(str)) {
						SourceHelper.setNullInListError(_parseContext.getLocaleContext(),
								field.getName(), info);
						return null;
					}
					ErrorValuePair evp = SourceHelper.parseFieldValue(
							_parseContext.getBaseTypeProvider(), _typeContext,
							field, info, str);
					if (evp.getError()!=IType.NO_ERROR)
						return null;
					value = evp.getValue();
				}
				values.add(value);
			}
			if (!SourceHelper.checkFieldShape(
					_parseContext.getLocaleContext(), field, info, values))
				return null;
			return values;
		} else { // single
			// JSON null becomes a null string, which the shape check and conversion then judge for
			// this field.
			if (fieldValue == JSONObject.NULL)
				valStr = null;
			else if (fieldValue instanceof JSONObject) {
				JSONObject fieldObj = (JSONObject)fieldValue; 
				if (!isValueTextObject(fieldObj))
					throw new JSONException("Invalid format: field must be valuetext object or single value");
				valStr = fieldObj.isNull("v") ? null : fieldObj.get("v").toString();
				text = fieldObj.isNull("t") ? null : fieldObj.get("t").toString();
				hasText = true;
			} else {
				valStr = fieldValue.toString();
			}
			if (!SourceHelper.checkFieldShape(_parseContext.getLocaleContext(), field, info, valStr))
				return null;
			ErrorValuePair evp = SourceHelper.parseFieldValue(
					_parseContext.getBaseTypeProvider(), _typeContext,
					field, info, valStr);
			if (evp.getError()!=IType.NO_ERROR)
				return null;
			Object value = evp.getValue();
			return hasText ? new ValueTextPair(value, text) : value;
		}
	}
	
	/**
	 * Reads a compact cell by the column's vtKind: with "single" the cell must be a two-element
	 * [value, text] array and yields a ValueTextPair, with "array" each item given as a [value,
	 * text] pair yields a ValueTextPair in a list, and otherwise an array is a list of plain
	 * non-empty values. A non-array cell is read as one plain value even when vtKind is set. For
	 * example with vtKind single, ["1","One"] gives a ValueTextPair of the converted 1 and "One".
	 */
	private Object parseCompactFieldValue(Field field, Entry fieldInfo, SourceInfo info, Object fieldValue) {
			String valStr = null;
			String text = null;
			boolean hasText = false;
			if (fieldValue instanceof JSONArray) {
				JSONArray arrObj = (JSONArray)fieldValue;
				if ("single".equals(fieldInfo.vtKind)) {
					// single valuetext
					if (arrObj.length() != 2)
						throw new JSONException("Invalid format: ValueText array length must be 2");
					valStr = arrObj.isNull(0) ? null : arrObj.get(0).toString();
					text = arrObj.isNull(1) ? null : arrObj.get(1).toString();
					hasText = true;
				} else if ("array".equals(fieldInfo.vtKind)) {
					// array valuetext
					List values = new ArrayList(arrObj.length());
					for (int m=0; m < arrObj.length(); m++) {
						Object itemValue = arrObj.get(m);
						String str = null;
						Object value = null;
						if (itemValue instanceof JSONObject)
							throw new JSONException("Invalid format: field value not allow object");
						if (itemValue instanceof JSONArray) {
							JSONArray itemArray = (JSONArray)itemValue;
							if (itemArray.length() != 2)
								throw new JSONException("ValueText array length must be 2");
							str = itemArray.isNull(0) ? null : itemArray.get(0).toString();
							text = itemArray.isNull(1) ? null : itemArray.get(1).toString();
							
							ErrorValuePair evp = SourceHelper.parseFieldValue(
									_parseContext.getBaseTypeProvider(), _typeContext,
									field, info, str);
							if (evp.getError()!=IType.NO_ERROR)
								return null;
							value = new ValueTextPair(evp.getValue(), text);
						}
						values.add(value);
					}
					if (!SourceHelper.checkFieldShape(
							_parseContext.getLocaleContext(), field, info, values))
						return null;
					return values;
				} else {
					// array non valuetext
					List values = new ArrayList(arrObj.length());
					for (int m=0; m < arrObj.length(); m++) {
						Object itemValue = arrObj.get(m);
						String str = null;
						Object value = null;
						if ((itemValue instanceof JSONObject)||(itemValue instanceof JSONArray))
							throw new JSONException("Invalid format: field value not allow array or object");
						str = itemValue==JSONObject.NULL ? null : itemValue.toString();
						if (FormUtils.isEmpty(str)) {
							SourceHelper.setNullInListError(_parseContext.getLocaleContext(),
									field.getName(), info);
							return null;
						}
						ErrorValuePair evp = SourceHelper.parseFieldValue(
								_parseContext.getBaseTypeProvider(), _typeContext,
								field, info, str);
						if (evp.getError()!=IType.NO_ERROR)
							return null;
						value = evp.getValue();
						values.add(value);
					}
					if (!SourceHelper.checkFieldShape(
							_parseContext.getLocaleContext(), field, info, values))
						return null;
					return values;
				}
			} else { // single
				if (fieldValue == JSONObject.NULL)
					valStr = null;
				else
					valStr = fieldValue.toString();
			}
			// The single valuetext case falls through to here with hasText set, sharing the scalar
			// shape check and conversion.
			if (!SourceHelper.checkFieldShape(_parseContext.getLocaleContext(), field, info, valStr))
				return null;
			ErrorValuePair evp = SourceHelper.parseFieldValue(
					_parseContext.getBaseTypeProvider(), _typeContext,
					field, info, valStr);
			if (evp.getError()!=IType.NO_ERROR)
				return null;
			Object value = evp.getValue();
			return hasText ? new ValueTextPair(value, text) : value;
	}
	
	/**
	 * Builds a Query from the body through JsonDataHelper, with a converter that accepts only
	 * root-form field names and converts each value with that field's type. The SourceInfo is
	 * bound to a fresh map rather than a form object.
	 */
	private Query parseQuery(final Form form, final JSONObject queryObj) throws JSONException {
		final SourceInfo info = _infos.createSourceInfo(new HashMap<Object, Object>());
		JsonQueryValueConverter converter = new JsonQueryValueConverter() {

			@Override
			public boolean isValidField(String fieldName) {
				return _xmlForm.getRootForm().getFields().containsKey(fieldName);
			}

			@Override
			public Object convert(String fieldName, Object value) {
				Field field = form.getFields().get(fieldName);
				String valStr = null;
				// Only the first element of an array is converted; an empty array converts as
				// null.
				if (value instanceof JSONArray) {
					// first element of the array is used
					JSONArray arrObj = (JSONArray)value;
					if (arrObj.length() > 0)
						valStr = arrObj.getString(0);
				} else if (value == JSONObject.NULL)
					valStr = null;
				else
					valStr = value.toString();
				ErrorValuePair evp = SourceHelper.parseFieldValue(
						_parseContext.getBaseTypeProvider(), _typeContext,
						field, info, valStr);
				// A value that fails conversion is handed to the query as null.
				if (evp.getError()!=IType.NO_ERROR)
					return null;
				return FormUtils.tryToEnum(form.getFormClass(), fieldName, evp.getValue());
			}
			
		};
		return JsonDataHelper.parseQuery(converter, queryObj);
	}
	
	/**
	 * Copies each key of obj with its string value into a new map.
	 */
	private Map<String, String> parseMeta(JSONObject obj) {
		Map res = new HashMap();
		Iterator it = obj.keys();
		while (it.hasNext()) {
			String name = (String)it.next();
			String value = obj.getString(name);
			res.put(name, value);
		}
		return res;
	}
	
	static boolean isValueTextObject(JSONObject obj) {
		if (obj.has("@type") && "vt".equals(obj.getString("@type")))
			return true;
		return false;
	}
}
