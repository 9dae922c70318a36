/*
 * Static helpers shared by the formatters. They resolve row ids and status with fallbacks, find
 * the first non-null row of a list, compute a subform summary from a bean property or an
 * expression, and list the serialisable fields of a class through a per-class cache. They also
 * turn values into JSON-ready objects.
 */
package net.sf.ixririo.data.impl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.ixririo.config.annotation.Transient;
import net.sf.ixririo.data.DataFormatContext;
import net.sf.ixririo.data.ResultInfo;
import net.sf.ixririo.data.SourceInfo;
import net.sf.ixririo.data.Status;
import net.sf.ixririo.data.exp.FormExpContext;
import net.sf.ixririo.data.exp.FormExpression;
import net.sf.ixririo.data.exp.ResultFunctionProvider;
import net.sf.ixririo.expression.Factor;
import net.sf.ixririo.form.Form;
import net.sf.ixririo.form.Subform;
import net.sf.ixririo.form.XMLForm;
import net.sf.ixririo.type.TypeFacet;
import net.sf.ixririo.util.FormUtils;

import org.json.JSONObject;

public class DataFormatHelper {
	
	//cache Object Fields
	private static ConcurrentHashMap<Class, Map<String,Field>> formatableFieldCache = new ConcurrentHashMap<Class, Map<String,Field>>(); 
	
	/**
	 * With no info, or an info without id, the next id comes from the sequence, so each such call
	 * uses up one id.
	 */
	public static String getResultInfoId(ResultInfo info, SequenceId id) {
		return info != null && info.getId() != null ? info.getId() : id.nextId();
	}
	
	/**
	 * Rows without info count as PRIMITIVE here, whereas the source variant below reports UNKNOWN.
	 */
	public static Status getResultInfoStatus(ResultInfo info) {
		return info != null ? info.getStatus() : Status.PRIMITIVE;
	}
	
	/**
	 * Unlike getResultInfoId, an info with a null id returns null; the sequence is used only when
	 * info itself is null.
	 */
	public static String getSourceInfoId(SourceInfo info, SequenceId id) {
		return info != null ? info.getId() : id.nextId();
	}

	public static Status getSourceInfoStatus(SourceInfo info) {
		return info != null ? info.getStatus() : Status.UNKNOWN;
	}

	/**
	 * The first non-null row of a list, whose shape gives the column names; null for a null list
	 * or one of nulls only.
	 */
	public static Object getFirstRow(List data) {
		for (int i = 0; data != null && i < data.size(); i++) {
			if (data.get(i) != null) {
				return data.get(i);
			}
		}
		return null;
	}

	/**
	 * Returns null when the subform has no summary. A summary field takes precedence: its bean
	 * property is read, and a null value gives null. Otherwise the summary expression is parsed on
	 * each call and evaluated against the bean, with the subform as current item. Any failure is
	 * printed and gives null, so a bad expression never stops formatting.
	 */
	public static String getSubformSummary(DataFormatContext formatCtx, XMLForm xmlform,Form form, Subform sf, Object bean, List subBeans) {
		if (sf.getSummary() == null) {
			return null;
		}
		
		if (sf.getSummary().getField() != null) {
			Object value = FormUtils.getBeanProperty(bean, sf.getSummary().getField());
			if (value == null) {
				return null;
			}
			
			return value.toString();
		}

		try {
			FormExpContext beanExp = new FormExpContext(formatCtx.getLocaleContext(), formatCtx.getBaseTypeProvider(), new ResultFunctionProvider(formatCtx.getFunctionProvider()), xmlform, form, bean);
			Factor fac = FormExpression.parse(sf.getSummary().getExp());
			
			beanExp.setCurrentItem(sf);
			return fac.eval(beanExp).toString();
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static Map<String,Field> getFormatableFields(Class cls) {
		return formatableFieldCache.computeIfAbsent(cls,c->Collections.unmodifiableMap(createFormatableFields(cls)));
	}
	
	/**
	 * Recurses to the superclass first, so the LinkedHashMap lists ancestor fields before subclass
	 * ones. A subclass field with the same name replaces the value but keeps the ancestor's
	 * position. The filter skips fields that are Transient-annotated, static or final, or whose
	 * type is Object or Status.
	 */
	private static Map<String,Field> createFormatableFields(Class cls){
		Class sup = cls.getSuperclass();
		Map<String,Field> fields = sup == Object.class ? new LinkedHashMap<String,Field>() : createFormatableFields(sup);
		Field[] clsFields = cls.getDeclaredFields();
		for(int i = 0; i < clsFields.length; i++) {
			Field field = clsFields[i];
			int mod = field.getModifiers();
			if (	field.getAnnotation(Transient.class) != null || Modifier.isStatic(mod) 
					  || Modifier.isFinal(mod) || field.getType() == Object.class || field.getType() == Status.class) {
				continue;
			}
			
			fields.put(field.getName(), field);
		}
		return fields;
	}
	
	/**
	 * Null becomes JSONObject.NULL. A Number or Boolean is wrapped in RawJSONString unless the
	 * facet sets "fraction-digits", in which case the formatted text stays a plain string.
	 * Example: Integer 42 with text "42" is wrapped, while a value with fraction-digits "2" and
	 * text "3.10" is returned as the string "3.10".
	 */
	public static Object valueToStringV2(TypeFacet facet, Object value, String text) {
		if (value == null) {
			return JSONObject.NULL;
		}
		
		if (value instanceof Number || value instanceof Boolean) {
			if (facet == null || facet.getValue("fraction-digits") == null) {
				return new RawJSONString(text);
			}
		}
		
		return text;
	}
	
	public static Object textToStringV2(String text) {
		 
		// Null and empty text both map to JSONObject.NULL.
		return text == null || text.length() == 0 ? JSONObject.NULL : text;
	}
}
