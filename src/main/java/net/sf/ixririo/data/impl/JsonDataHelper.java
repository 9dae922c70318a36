/*
 * Static helpers that read and write the JSON envelope of a data exchange, an object with version
 * and head plus optional body and attachments. On input, parseJsonObject checks the envelope and
 * parseSourceInfos copies head values into a ParseDataSourceInfos. Also on input, parseQuery turns
 * a condition tree into a Query through a JsonQueryValueConverter, and parseFormException rebuilds
 * validation failures from an invalidform body. On output, createFormatDataResultInfosAndSetHead
 * fills the head from source or result infos, and addAttachments embeds formatted attachments as
 * raw JSON. The class keeps no mutable state.
 */
package net.sf.ixririo.data.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.data.Attachments;
import net.sf.ixririo.data.DataFormatContext;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.InvalidField;
import net.sf.ixririo.data.InvalidForm;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.data.ResultInfos;
import net.sf.ixririo.data.SortField;
import net.sf.ixririo.data.SourceData;
import net.sf.ixririo.data.SourceInfos;
import net.sf.ixririo.data.format.DataJSONAttachment;
import net.sf.ixririo.query.AndCondition;
import net.sf.ixririo.query.BetweenCondition;
import net.sf.ixririo.query.Condition;
import net.sf.ixririo.query.InCondition;
import net.sf.ixririo.query.NotCondition;
import net.sf.ixririo.query.NotNullCondition;
import net.sf.ixririo.query.NullCondition;
import net.sf.ixririo.query.OrCondition;
import net.sf.ixririo.query.Query;
import net.sf.ixririo.query.SimpleCondition;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDataHelper {
	
	/**
	 * Body types for source documents, wrapped unmodifiable so the set returned by
	 * getSourceBodyTypes rejects changes.
	 */
	private static Set<String> SOURCE_BODYTYPES = Collections.unmodifiableSet(
					new HashSet(){{add("flat");add("compact");add("query");}});
	
	/**
	 * Body types for result documents; invalidform is the bodytype parseFormException looks for.
	 */
	private static Set<String> RESULT_BODYTYPES = Collections.unmodifiableSet(
			new HashSet(){{add("flat");add("compact");add("invalidform");}});
	
	public static Set<String> getSourceBodyTypes() {
		return SOURCE_BODYTYPES;
	}
	
	public static Set<String> getResultBodyTypes() {
		return RESULT_BODYTYPES;
	}
	
	/**
	 * Any parse failure becomes a DataSourceException with no invalid forms and without the
	 * original exception attached; only the presence of version and head is checked, not their
	 * content.
	 */
	public static JSONObject parseJsonObject(String json) throws DataSourceException {
		JSONObject obj = null;
		try {
			obj = new JSONObject(json);
		} catch(Exception e) {
			throw new DataSourceException("Invalid JSON format", new InvalidForm[0]);
		}
		if(!obj.has("version")) {
			throw new DataSourceException("Must provide version", new InvalidForm[0]);
		}
		if(!obj.has("head")) {
			throw new DataSourceException("Must provide head", new InvalidForm[0]);
		}
		return obj;
	}
	
	/**
	 * Without a condition key the Query has no condition set; if the tree parses to null, for
	 * example one comparison on a field the converter rejects, an empty AndCondition is used
	 * instead.
	 */
	public static Query parseQuery(final JsonQueryValueConverter converter,JSONObject queryObj) {
		Query query = new Query();
		if(queryObj.has("condition")) {
			Condition c = parseCondition(converter,queryObj.getJSONObject("condition"));
			if(c==null) {
				c = new AndCondition();
			}
			query.setCondition(c);
		}
		return query;
	}
	
	/**
	 * Returns null for a node that cannot be used, such as an unknown field or an unconvertible
	 * value; a not node whose inner node is null is dropped too, but an and or or node whose
	 * children are all dropped still returns an empty list.
	 */
	private static Condition parseCondition(final JsonQueryValueConverter converter,JSONObject conObj) {
		String op = conObj.getString("operator");
		if("and".equals(op)) {
			AndCondition ac = new AndCondition();
			ac.setConditions(parseConditionList(converter,conObj.getJSONArray("conditions")));
			return ac;
		} else if("or".equals(op)) {
			OrCondition oc = new OrCondition();
			oc.setConditions(parseConditionList(converter,conObj.getJSONArray("conditions")));
			return oc;
		} else if("not".equals(op)) {
			NotCondition ac = new NotCondition();
			ac.setCondition(parseCondition(converter,conObj.getJSONObject("condition")));
			if(ac.getCondition()==null) {
				return null;
			}
			return ac;
		} else if("between".equals(op)) {
			BetweenCondition ac = new BetweenCondition();
			// Only the first two entries are read; a shorter array makes values.get throw.
			JSONArray values = conObj.getJSONArray("values");
			String fn = conObj.getString("field");
			if(!converter.isValidField(fn)) {
				return null;
			}
			ac.setFieldName(fn);
			ac.setMinValue(parseQueryField(converter,fn,values.get(0)));
			ac.setMaxValue(parseQueryField(converter,fn,values.get(1)));
			// A null bound degrades the range to a one-sided comparison: values [10, x] with x
			// converted to null give field >= 10; both null drop the node.
			if(ac.getMaxValue()==null || ac.getMinValue()==null) {
				if(ac.getMaxValue()==null && ac.getMinValue()==null) {
					return null;
				} else if(ac.getMaxValue()==null) {
					SimpleCondition sc = new SimpleCondition();
					sc.setFieldName(fn);
					sc.setOperator(">=");
					sc.setValue(ac.getMinValue());
					return sc;
				} else if(ac.getMinValue()==null) {
					SimpleCondition sc = new SimpleCondition();
					sc.setFieldName(fn);
					sc.setOperator("<=");
					sc.setValue(ac.getMaxValue());
					return sc;
				}
			}
			return ac;
		} else if("in".equals(op)) {
			InCondition ac = new InCondition();
			String fn = conObj.getString("field");
			if(!converter.isValidField(fn)) {
				return null;
			}
			JSONArray valueArray = conObj.getJSONArray("values");
			List values = new ArrayList(valueArray.length());
			for (int i = 0; i < valueArray.length(); i++) {
				// Null conversions stay in the list; the node is dropped only when the values
				// array itself is empty.
				values.add(parseQueryField(converter,fn,valueArray.get(i)));
			}
			if(values.size()==0) {
				return null;
			}
			ac.setFieldName(fn);
			ac.setValues(values);
			return ac;
		} else if("isnull".equals(op)) {
			NullCondition ac = new NullCondition();
			String fn = conObj.getString("field");
			if(!converter.isValidField(fn)) {
				return null;
			}
			ac.setFieldName(fn);
			return ac;
		} else if("notnull".equals(op)) {
			NotNullCondition ac = new NotNullCondition();
			String fn = conObj.getString("field");
			if(!converter.isValidField(fn)) {
				return null;
			}
			ac.setFieldName(fn);
			return ac;
		}
		
		// Fallback for any operator string not matched above, which is passed on unchanged as the
		// comparison operator.
		SimpleCondition ac = new SimpleCondition();
		String fn = conObj.getString("field");
		if(!converter.isValidField(fn)) {
			return null;
		}
		ac.setFieldName(fn);
		if(conObj.has("operator") && conObj.has("value")) {
			ac.setOperator(conObj.getString("operator"));
			ac.setValue(parseQueryField(converter,fn,conObj.get("value")));
			if(ac.getValue()==null || ac.getOperator()==null) {
				return null;
			}
		} else {
			return null;
		}
		return ac;
	}
	
	/**
	 * Unusable child nodes are skipped, so the list may be shorter than the array or empty.
	 */
	private static List parseConditionList(final JsonQueryValueConverter converter,JSONArray array) {
		List conds = new ArrayList(array.length());
		for (int i = 0; i < array.length(); i++) {
			Condition ac = parseCondition(converter,array.getJSONObject(i));
			if(ac!=null) {
				conds.add(ac);
			}
		}
		return conds;
	}
	
	private static Object parseQueryField(final JsonQueryValueConverter converter,final String fieldName,Object value) {
		return converter.convert(fieldName, value);
	}

	/**
	 * Returns null unless the head declares bodytype invalidform; faultcode and faultstring are
	 * read with optString, so missing keys do not throw.
	 */
	public static XMLFormException parseFormException(JSONObject obj) {
		if(!obj.has("head")) {
			return null;
		}
		JSONObject headObj = obj.getJSONObject("head");
		String bodyType = headObj.optString("bodytype");
		if(!"invalidform".equals(bodyType)) {
			return null;
		}
		String code = headObj.optString("faultcode");
		String faultString = headObj.optString("faultstring");
		InvalidForm[] invalidForms = new InvalidForm[0];
		if(obj.has("body")) {
			invalidForms = parseInvalidForms(obj.getJSONArray("body"));
		}
		return new XMLFormException(code,faultString,invalidForms);
	}
	
	private static InvalidForm[] parseInvalidForms(JSONArray invalidArray) {
		int seq = 1;
		List<InvalidForm> res = new ArrayList<InvalidForm>(invalidArray.length());
		int len = invalidArray.length();
		for (int i = 0; i < len; i++) {
			//每一个
			JSONObject invalid = invalidArray.getJSONObject(i);
			String id = null;
			if(invalid.has("@id")) {
				id = invalid.getString("@id");
			} else {
				id = "UNKNOW" + (seq++);
			}
			InvalidForm invalidForm = new InvalidForm(id);
			List<InvalidField> invalidFields = new ArrayList<InvalidField>();
			for(Iterator it = invalid.keys();it.hasNext();) {
				String k = (String) it.next();
				// The record id is not a field.
				if("@id".equals(k)) continue;
				Object v = invalid.get(k);
				InvalidField invalidField = new InvalidField(k);
				if(v instanceof String) {
					invalidField.setError(invalid.getString(k));
				} else if(v instanceof JSONArray) {
					InvalidForm[] ins = parseInvalidForms((JSONArray)v);
					invalidField.setInvalidForms(ins);
				}
				invalidFields.add(invalidField);
			}
			invalidForm.setInvalidFields(invalidFields.toArray(new InvalidField[invalidFields.size()]));
			res.add(invalidForm);
		}
		return res.toArray(new InvalidForm[res.size()]);
	}
	
	/**
	 * Copies only keys present in the head, leaving the infos untouched for absent ones; a JSON
	 * null faultstring becomes null, and numeric keys must be convertible to int or getInt throws.
	 */
	public static void parseSourceInfos(JSONObject headObj,ParseDataSourceInfos infos) {
		if(headObj.has("faultcode")) {
			infos.setFaultCode(headObj.getString("faultcode"));
		}
		if(headObj.has("faultstring")) {
			infos.setFaultString(headObj.isNull("faultstring") ? null : headObj.getString("faultstring"));
		}
		if(headObj.has("firstresult")) {
			infos.setFirstResult(headObj.getInt("firstresult"));
		}
		if(headObj.has("maxresults")) {
			infos.setMaxResults(headObj.getInt("maxresults"));
		}
		if(headObj.has("totalresults")) {
			infos.setTotalResults(headObj.getInt("totalresults"));
		}
		if(headObj.has("sortfields")) {
			infos.setSortFields(parseSortFields(headObj.getJSONArray("sortfields")));
		}
		if(headObj.has("properties")) {
			infos.setProperties(parseMetas(headObj.getJSONObject("properties")));
		}
	}

	/**
	 * Each entry needs a field string and an asc boolean; the array order is kept.
	 */
	private static SortField[] parseSortFields(JSONArray array) throws JSONException {
		List sorts = new ArrayList(array.length());
		for(int i=0;i<array.length();i++) {
			JSONObject obj = array.getJSONObject(i);
			SortField sf = new SortField(obj.getString("field"),obj.getBoolean("asc"));
			sorts.add(sf);
		}
		return (SortField[])sorts.toArray(new SortField[sorts.size()]);
	}
	
	/**
	 * Source infos take precedence: with a source, result is ignored and the head gets paging and
	 * sort fields; otherwise it gets fault and total values from the result, or from a fresh
	 * ResultInfos when result is null too.
	 */
	public static FormatDataResultInfosImpl createFormatDataResultInfosAndSetHead(
			SourceData source,ResultData result,JSONObject headObj,String bodyType) {
		FormatDataResultInfosImpl infos = null;
		if(source!=null) {
			infos = new FormatDataResultInfosImpl(source.getSourceInfos());
			addHeaderAttributes(headObj,source.getSourceInfos(),bodyType);
		} else {
			// A formatter without result data writes the head of an empty result.
			ResultInfos resultInfos = result != null ? result.getResultInfos() : new ResultInfos();
			infos = new FormatDataResultInfosImpl(resultInfos);
			addHeaderAttributes(headObj,resultInfos,bodyType);
		}
		return infos;
	}
	
	/**
	 * Writes firstresult, maxresults and bodytype every time, properties only when non-empty, and
	 * sortfields only when there is at least one.
	 */
	private static void addHeaderAttributes(JSONObject headObj,SourceInfos infos,String bodyType) {
		headObj.put("firstresult",infos.getFirstResult());
		headObj.put("maxresults",infos.getMaxResults());
		Map properties = infos.getProperties();
		if(properties!=null && properties.size()>0) {
			headObj.put("properties",buildPropertiesObject(properties));
		}
		headObj.put("bodytype", bodyType);
		SortField[] sorts = infos.getSortFields();
		if(sorts==null || sorts.length==0) {
			return ;
		}
		JSONArray fields = new JSONArray();
		headObj.put("sortfields",fields);
		
		for (int i = 0; i < sorts.length; i++) {
			SortField sf = sorts[i];
			JSONObject sort = new JSONObject();
			sort.put("field",sf.getFieldName());
			sort.put("asc",sf.isAsc());
			fields.put(sort);
		}

	}
	
	/**
	 * A null fault string is written as an empty string; paging and sort fields are not written
	 * for results.
	 */
	private static void addHeaderAttributes(JSONObject headObj,ResultInfos infos,String bodyType) {
		headObj.put("faultcode",infos.getFaultCode());
		String faultString = infos.getFaultString();
		
		headObj.put("faultstring",faultString==null ? "" : faultString);
		headObj.put("totalresults",infos.getTotalResults());
		Map properties = infos.getProperties();
		if(properties!=null && properties.size()>0) {
			headObj.put("properties",buildPropertiesObject(properties));
		}
		headObj.put("bodytype", bodyType);

	}
	
	/**
	 * Each attachment is formatted through the context; null results are skipped, so the
	 * attachments object may stay empty, and the key written is the one the formatted value
	 * reports, not the attachment name.
	 */
	public static void addAttachments(DataFormatContext ctx,JSONObject root,Attachments attachments) {
		if(attachments==null) {
			return ;
		}
		String[] attachNames = attachments.getAttachmentNames();
		if(attachments==null || attachNames.length<=0) {
			return;
		}
		
		JSONObject attObj = new JSONObject();
		root.put("attachments", attObj);
		for (int i = 0; i < attachNames.length; i++) {
			String key = attachNames[i];
			DataJSONAttachment value = ctx.formatAttachment(null, attachments.getAttachment(key), DataJSONAttachment.class);
			if(value!=null) {
				// RawJSONString makes the attachment text appear as nested JSON rather than a
				// quoted string.
				attObj.put(value.getKey(),new RawJSONString(value.getJson()));
			}
		}
	}

	/**
	 * Keys holding JSON null are skipped; other values are stored through toString, so a number 5
	 * becomes "5" and a nested object its JSON text.
	 */
	private static Map<String, String> parseMetas(JSONObject metasObj) {
		Map<String,String> result = new HashMap<String,String>(metasObj.length());
		for(Iterator it = metasObj.keys();it.hasNext();) {
			String key = (String) it.next();
			if(metasObj.isNull(key)) {
				continue;
			}
			result.put(key, metasObj.get(key).toString());
		}
		return result;
	}
	
	private static JSONObject buildPropertiesObject(Map<String,String> map) {
		JSONObject metas = new JSONObject();
		for(Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();it.hasNext();) {
			Map.Entry<String, String> en = it.next();
			metas.put(en.getKey(),en.getValue());
		}
		return metas;
	}

}
