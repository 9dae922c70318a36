/*
 * Builds beans or maps from a version 2 JSON document, whose optional head supplies source infos,
 * form definitions and a bodytype. The body then goes one of four ways: an invalid-form exception,
 * a single query, the flat path, or the compact path, which is the default. The flat path reads
 * JSON objects key by key and takes field types from the form named by each object's @form. The
 * compact path reads rows as arrays whose column positions come from the form's fields list. Both
 * paths recurse into nested objects, register a SourceInfo for each created object through the
 * shared infos, and store values through tryConvert and setFieldValue. Form lookups are cached for
 * one parse, in ParseBox for flat field types and in the maps passed through the compact methods.
 */
package net.sf.ixririo.data.source.v2;

import java.util.ArrayList;
import java.util.Collections;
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
import net.sf.ixririo.data.impl.ValueTextPair;
import net.sf.ixririo.impl.DefaultBaseTypeProvider;
import net.sf.ixririo.query.Query;
import net.sf.ixririo.type.BaseTypeProvider;
import net.sf.ixririo.type.IType;
import net.sf.ixririo.util.FormUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *	根据 Form 无关的 JSON 来装配 Form 数据对象
 *
 */
class FormlessJSONDataSourceV2Parser {
	/**
	 * Used by the static parse methods of FormlessJSONResultSourceV2, which have no parse context
	 * to supply a type provider.
	 */
	static DefaultBaseTypeProvider defaultBaseTypeProvider = new DefaultBaseTypeProvider();

	/**
	 *  解析数据源 (body对象直接映射)
	 */
	public static ParseDataSourceResult parseSourceData(JSONObject json, Class cls, BaseTypeProvider typeProvider, ParseDataSourceInfosImpl infos, Set<String> bodyTypes) throws DataSourceException {
		// A JSONException from any depth of parsing is printed and rethrown as an unchecked
		// IllegalArgumentException, not as DataSourceException.
		try {
			return parseJsonSourceData(json, cls, typeProvider, infos, bodyTypes);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new IllegalArgumentException(e.getLocalizedMessage());
		}
	}

	/**
	 *  解析数据源 (body对象直接映射)
	 */
	private static ParseDataSourceResult parseJsonSourceData(JSONObject obj, Class cls, BaseTypeProvider typeProvider, ParseDataSourceInfosImpl infos, Set<String> bodyTypes) throws JSONException, DataSourceException {
		// The version is set before anything is read, so it holds even when the head is missing or
		// the body is empty.
		infos.setVersion("2.0");
		JSONObject formsObj = new JSONObject();
		// Without a head or a bodytype entry the body is read as compact, and without head.forms
		// the form table stays empty, so any compact form lookup then throws.
		String bodyType = "compact";// bodytype = flat / compact / query / invalidform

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

		// The bodytype is checked against the caller's allowed set before the body is looked at.
		SourceHelper.checkBodyTypes(bodyTypes, bodyType);

		// A missing or JSON-null body skips every path and yields the empty list at the end.
		if (obj.has("body")&&!obj.isNull("body")) {
			if ("invalidform".equals(bodyType)) {
				// For invalidform the whole document, not just the body, is handed to the
				// exception parser.
				return new ParseDataSourceResult(JsonDataHelper.parseFormException(obj));
			}
			
			Object body = obj.opt("body");
			
			if ("query".equals(bodyType)) {
				// This converter accepts every field name and returns each value unchanged, so the
				// query keeps raw JSON values; the body must be a JSON object or the cast fails.
				JsonQueryValueConverter converter = new JsonQueryValueConverter(){
					@Override
					public boolean isValidField(String fieldName) {
						return true;
					}
					@Override
					public Object convert(String fieldName, Object value) {
						return value;
					}
				};
				Query q = JsonDataHelper.parseQuery(converter, (JSONObject)body);
				List querys = new ArrayList();
				querys.add(q);
				// A query body always yields a one-element list marked single.
				infos.setSingle(true);
				return new ParseDataSourceResult(querys);
			}

			// The box lives for this one call, so its caches never outlive the document; only the
			// flat and compact paths use it.
			ParseBox box = new ParseBox();
			box.infos = infos;
			box.typeProvider = typeProvider;
			box.formsObj = formsObj;

			if ("flat".equals(bodyType)) {
				JSONArray bodyArray = null;
				if (body instanceof JSONArray) {
					bodyArray = (JSONArray) body;
				}else if (body instanceof JSONObject) {
					bodyArray = new JSONArray();
					bodyArray.put(body);
					infos.setSingle(true);
				}else {
					throw new JSONException("Invalid format: body must be array or object");
				}
				List list = parseFlatList(box, 0, null, bodyArray, cls);
				return new ParseDataSourceResult(list);
			}

			Map attIdx = new HashMap();
			Map fieldNames = new HashMap(0);
			List compactList = new ArrayList(1);
			// The compact path needs the body to be a JSON object, or getJSONObject throws; when
			// form or data is missing, or data is null, the result stays an empty list.
			JSONObject arrayObj = obj.getJSONObject("body");
			if (arrayObj.has("form")&&arrayObj.has("data")&&!arrayObj.isNull("data")) {
				Object dataArray = arrayObj.get("data");
				// A data value that is not an array is put into a one-element array, and the
				// result is marked single.
				if (!(dataArray instanceof JSONArray)) {
					if (!(body instanceof JSONObject)) {
						throw new JSONException("Invalid format: body must be array or object");
					}
					JSONArray array = new JSONArray();
					array.put(dataArray);

					arrayObj.put("data", array);
					infos.setSingle(true);
				}
				Object parsedObj = parseCompactList(box, fieldNames, attIdx, 0, null, arrayObj, cls);
				// With type object the compact parser returns one object rather than a list; it is
				// wrapped here so the result is always a list.
				if (parsedObj instanceof List) {
					compactList = (List)parsedObj;
				} else {
					compactList.add(parsedObj);
				}
			}
			return new ParseDataSourceResult(compactList);
		}

		return new ParseDataSourceResult(new ArrayList());
	}

	/**
	 * One kept column of a compact form: idx is its position in each row, fieldType the type name
	 * for tryConvert, clazz the class for nested rows, and vtKind the valuetext mode (single,
	 * array or absent).
	 */
	private static class Entry {
		int idx;
		String name;
		String fieldType;
		Class clazz;
		String vtKind;
	}

	/**
	 * 分析字段明细, [idx,name,type,valuetextkind,clazz]
	 */
	private static List parseFieldNames(String form, JSONArray fieldNames, int[] att, Class cls) throws JSONException {
		// Returns the kept columns in form order and writes the @id and @status positions into
		// att, which stay -1 when absent; e.g. fields [@id, title, x] against a bean with only a
		// title property give att[0]=0 and one entry, title with idx 1.
		List nameList = new ArrayList(fieldNames.length());
		boolean isMap = Map.class.isAssignableFrom(cls);
		for (int i = 0; i < fieldNames.length(); i++) {
			JSONObject fieldInfo = fieldNames.getJSONObject(i);
			String name = fieldInfo.getString("name");
			Class fieldClazz = null;
			// A field is kept only if the target is a Map or the bean has a property of that name;
			// @id and @status go into att instead of the list, whatever the target.
			if (isMap || "@id".equals(name) || "@status".equals(name)
					|| (fieldClazz=FormUtils.getBeanPropertyClass(cls,name))!=null) {
				if ("@id".equals(name)) {
					att[0]=i;
				} else if ("@status".equals(name)) {
					att[1]=i;
				} else {
					Entry e = new Entry();
					e.name = name;
					e.idx = i;
					e.fieldType = fieldInfo.optString("type");
					if (fieldInfo.has("valuetext")) {
						e.vtKind = fieldInfo.getString("valuetext");
					}
					if (isMap) {
						// For a Map target every nested subform is also built as a HashMap.
						e.clazz = HashMap.class;
					}else{
						e.clazz = fieldClazz;
					}
					nameList.add(e);
				}
			}
		}
		return nameList;
	}

	private static Object parseCompactList(ParseBox box, Map fieldNames, Map attIdx, int level, Object parent, JSONObject arrayObj, Class cls) throws JSONException {
		String form = arrayObj.getString("form");
		// fieldNames and attIdx are keyed by form name and shared across the recursion, so each
		// form's fields are analysed once, with the class given on its first use.
		if (!fieldNames.containsKey(form)) {
			List nameList = new ArrayList(0);
			int[] att = new int[]{-1,-1};
			// The form must exist in head.forms and have a fields array, else getJSONObject or
			// getJSONArray throws JSONException.
			JSONObject tmpForm = box.formsObj.getJSONObject(arrayObj.getString("form"));
			JSONArray fns = tmpForm.getJSONArray("fields");
			nameList = parseFieldNames(form, fns, att, cls);
			fieldNames.put(form, nameList);
			attIdx.put(form, att);
		}

		// type object means data is a single row and one object is returned; otherwise data is an
		// array of rows, each of which must itself be an array.
		if (arrayObj.has("type") && "object".equals(arrayObj.get("type"))) {
			JSONArray array = arrayObj.getJSONArray("data");
			return parseCompactObject(box, fieldNames, attIdx, level, form, parent, array, cls);
		}

		JSONArray array = arrayObj.getJSONArray("data");
		List result = new ArrayList(array.length());
		for (int i = 0; i < array.length(); i++) {
			result.add( parseCompactObject(box, fieldNames, attIdx, level, form, parent, array.getJSONArray(i), cls) );
		}
		return result;
	}

	/**
	 * 解析一条数据
	 */
	private static Object parseCompactObject(ParseBox box, Map fieldNames, Map attIdx, int level, String form, Object parent, JSONArray srcObj, Class cls) throws JSONException {
		List nameList = (List)fieldNames.get(form);
		int[] att = (int[])attIdx.get(form);

		// Each row becomes a new object registered with the shared infos, which keep its id and
		// status.
		Object resultObj = DataHelper.createObject(cls);
		SourceInfo info = box.infos.createSourceInfo(resultObj);
		if (att[0]>=0) {
			info.setId(srcObj.getString(att[0]));
		}
		if (att[1]>=0) {
			info.setStatus(Status.valueOf(srcObj.getString(att[1])));
		}
		for (int n = 0; n < nameList.size(); n++) {
			Entry en = (Entry)nameList.get(n);
			// A row shorter than a column's index makes get throw.
			Object v = srcObj.get(en.idx);
			if (v instanceof JSONObject) {
				JSONObject sfObj = (JSONObject) v;
				// A nested cell with form and data recurses one level deeper, using the column's
				// class and this object as parent; an object cell lacking either key is skipped.
				if (sfObj.has("form")&&sfObj.has("data")) {
					Object value = parseCompactList(box, fieldNames, attIdx, level+1, resultObj, sfObj, en.clazz);
					DataHelper.setValue(resultObj, en.name, value);
				}
			}else if (v instanceof JSONArray) {
				JSONArray arr = (JSONArray)v;
				// In single mode the cell is a [value, text] pair; e.g. ["3", ""] gives the value
				// converted by the column type and a null text, since empty strings become null.
				if ("single".equals(en.vtKind)) {
					if (arr.length() != 2) {
						throw new JSONException("Invalid format: ValueText array length must be 2");
					}
					String itemValue = empty(arr.isNull(0) ?null: arr.get(0).toString() );
					String itemText = empty(arr.isNull(1) ? null:arr.get(1).toString());
					setFieldValue(box.typeProvider, resultObj, en.name, new ValueTextPair(tryConvert(box.typeProvider, en.fieldType, itemValue), itemText));
				} else if ("array".equals(en.vtKind)) {
					List values = new ArrayList(arr.length());
					for (int m = 0; m < arr.length(); m++) {
						if (!arr.isNull(m)) {
							JSONArray itemArray = (JSONArray)arr.get(m);
							if (itemArray.length() != 2) {
								throw new JSONException("Invalid format: ValueText array length must be 2");
							}
							String itemValue = empty(itemArray.isNull(0)?null:itemArray.get(0).toString());
							String itemText = empty(itemArray.isNull(1)?null:itemArray.get(1).toString());
							values.add(new ValueTextPair(tryConvert(box.typeProvider, en.fieldType, itemValue), itemText));
						}
					}
					setFieldValue(box.typeProvider, resultObj, en.name, values);
				} else {
					// With no valuetext mode, each non-null item is converted on its own and the
					// list is stored.
					List values = new ArrayList(arr.length());
					for (int m = 0; m < arr.length(); m++) {
						if (!arr.isNull(m)) {
							values.add(tryConvert(box.typeProvider, en.fieldType, arr.get(m).toString() ));
						}
					}
					setFieldValue(box.typeProvider, resultObj, en.name, values);
				}
			} else {
				// A JSON null cell leaves the field unset.
				setFieldValue(box.typeProvider, resultObj, en.name, v == JSONObject.NULL ? null : tryConvert(box.typeProvider, en.fieldType, v));
			}//end-if

		}//end-for-fieldNames

		return resultObj;
	}

	/**
	 * 解析过程中共享的状态
	 */
	private static class ParseBox {
		ParseDataSourceInfos infos;
		BaseTypeProvider typeProvider;
		JSONObject formsObj;
		/**
		 * Flat-mode cache from form name to a map of field name to type name, filled by
		 * getFieldTypes.
		 */
		Map<String, Map<String, String>> fieldTypes = new HashMap<String, Map<String,String>>();
	}

	//====================================================================================
	// Flat Body Parser
	//====================================================================================

	private static List parseFlatList(ParseBox box, int level, Object parent, JSONArray array, Class cls) throws JSONException {
		List result = new ArrayList(array.length());
		// The types come from the first element's @form and are applied to every element of the
		// array.
		Map<String,String> fieldTypes = getFieldTypes(box, array);
		for (int i = 0; i < array.length(); i++) {
			result.add( parseFlatObject(box, level, parent, array.getJSONObject(i), cls, fieldTypes) );
		}
		return result;
	}

	private static Object parseFlatObject(ParseBox box, int level, Object parent, JSONObject srcObj, Class cls, Map<String,String> fieldTypes) throws JSONException {
		Object resultObj = DataHelper.createObject(cls);
		SourceInfo info = box.infos.createSourceInfo(resultObj);

		// Keys are taken in the JSON object's own order, and each is handled first by its name,
		// then by the JSON type of its value.
		for (Iterator it = srcObj.keys(); it.hasNext();) {
			String name = (String) it.next();
			Object itemObj = srcObj.get(name);
			String type = fieldTypes.get(name);
			if ("@id".equals(name)) {
				info.setId( srcObj.getString(name) );
			} else if ("@status".equals(name)) {
				info.setStatus(Status.valueOf(srcObj.getString(name)));
			} else if ("@form".equals(name)) {
				// @form only picks the field types; it is no data.
			} else if (itemObj instanceof JSONArray) {
				JSONArray sfObj = srcObj.getJSONArray(name);
				// An array is read as a list of nested objects only when its first element is an
				// object that is not a value-text object; otherwise it is read as values or
				// value-text pairs.
				boolean isObj = (sfObj.length()>0) &&(sfObj.get(0) instanceof JSONObject) && !JSONDataSourceV2Parser.isValueTextObject(sfObj.getJSONObject(0));
				if (isObj) {
					// A Map result passes its own class down, while a bean uses the property's
					// class and skips names it has no property for.
					Class newCls = cls;
					if (!(resultObj instanceof Map)) {
						newCls = FormUtils.getBeanPropertyClass(cls,name);
						if (newCls == null)
							continue;
					}
					List value = parseFlatList(box, level+1, resultObj, sfObj, newCls);
					DataHelper.setValue(resultObj, name, value);
				} else {
					List values = new ArrayList();
					for (int m = 0; m < sfObj.length(); m++) {
						if (!sfObj.isNull(m)) {
							Object sfItemObj = sfObj.get(m);
							if (sfItemObj instanceof JSONObject && JSONDataSourceV2Parser.isValueTextObject((JSONObject)sfItemObj)) {
								JSONObject vtObj = (JSONObject)sfItemObj;
								// A value-text object holds its value under v and its text under
								// t; empty strings become null.
								String itemValue = empty(vtObj.isNull("v")?null:vtObj.get("v").toString());
								String itemText = empty(vtObj.isNull("t")?null:vtObj.get("t").toString());
								values.add(new ValueTextPair(tryConvert(box.typeProvider, type, itemValue), itemText));
							} else {
								// Plain items are converted with the type of this array's field
								// name.
								values.add(tryConvert(box.typeProvider, type, empty(sfItemObj.toString() )));
							}
						}
					}
					setFieldValue(box.typeProvider, resultObj, name, values);
				}
			} else if (itemObj instanceof JSONObject) {
				JSONObject item = (JSONObject) itemObj;
				if (JSONDataSourceV2Parser.isValueTextObject(item)) {
					String itemValue =empty(item.isNull("v")?null:item.get("v").toString());
					String itemText = empty(item.isNull("t")?null: item.get("t").toString());
					setFieldValue(box.typeProvider, resultObj, name, new ValueTextPair(tryConvert(box.typeProvider, type, itemValue), itemText));
				}
				else {
					Class newCls = cls;
					if (!(resultObj instanceof Map)) {
						newCls = FormUtils.getBeanPropertyClass(cls,name);
						if (newCls == null)
							continue;
					}
					// A nested object takes its field types from its own @form, not from the
					// parent's.
					Object obj = parseFlatObject(box, level+1, resultObj, item, newCls, getFieldTypes(box, item) );
					DataHelper.setValue(resultObj, name, obj);
				}
			} else {
				// JSON null stores null; other scalars are converted by the field type, or kept as
				// the JSON value when the name has no type.
				Object obj = srcObj.isNull(name) ? null : tryConvert(box.typeProvider, type, srcObj.get(name));
				setFieldValue(box.typeProvider, resultObj, name, obj);
			}//end-if
		}//end-for-srcObj.fields
		return resultObj;
	}//end-method-parseFlatObject

	private static Map<String,String> getFieldTypes(ParseBox box, JSONArray data) {
		// An empty array gets the immutable empty map, which is not cached.
		if (data.length()==0)
			return Collections.EMPTY_MAP;

		return getFieldTypes(box, data.getJSONObject(0));
	}

	private static Map<String,String> getFieldTypes(ParseBox box, JSONObject obj) {
		if (!obj.has("@form"))
			return Collections.EMPTY_MAP;

		String form = obj.getString("@form");
		Map<String, String> types = box.fieldTypes.get(form);
		if (types!=null)
			return types;
		
		types= new HashMap<String, String>();
		// A flat form is read as an object mapping each field name to an object whose type entry
		// is taken, a missing type giving an empty string; a form absent from head.forms still
		// caches an empty map.
		JSONObject formObj = box.formsObj.optJSONObject(form);
		
		if (formObj != null) {
			Iterator<String> it = formObj.keys();
			while(it.hasNext()) {
				String key = it.next();
				JSONObject fieldObj = formObj.getJSONObject(key);
				types.put(key, fieldObj.optString("type"));
			}
		}
		
		box.fieldTypes.put(form, types);
		return types;
	}

	//====================================================================================

	private static Object tryConvert(BaseTypeProvider typeProvider, String type, Object value) {
		// Conversion needs a type name, a value and a type the provider knows, and it goes through
		// the value's string form: e.g. a JSON number 5 is passed as "5". Otherwise the value is
		// returned as it came.
		if (type !=null && value!=null) {
			IType itype = typeProvider.getTypeByName(type);
			if (itype != null) {
				return itype.stringToObject( value.toString() );
			}
		}
		return value;
	}

	static void setFieldValue(BaseTypeProvider typeProvider, Object bean, String key, Object value) {
		// Scalars, lists and value-text pairs are stored through here, while nested objects go
		// through DataHelper.setValue directly.
		SourceHelper.setFieldValue(typeProvider, bean, key, null, value);
	}

	private static String empty(String str) {
		// Maps both null and empty strings to null, so blank cells and blank texts are stored as
		// null.
		return (str == null || str.length()==0 ? null : str);
	}

}
