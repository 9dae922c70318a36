/*
 * Validates and fills form-backed beans, and writes typed values into them. checkForm runs the
 * default, readonly, required and check expressions of each field through evalExpForField, which
 * first evaluates the fields an expression depends on. The shared set evaledField keeps a field
 * from being processed twice, and the shared set trace holds the current chain so that cycles are
 * caught. Errors are recorded per field in a SourceInfo rather than thrown. Occurrence counts,
 * relations and subform summaries are checked afterwards. setFieldValue and its helpers convert
 * incoming values, including value/text pairs, into bean property types, using a converter table
 * keyed by source and target class and falling back to a string round trip through the type
 * provider.
 */
package net.sf.ixririo.data.impl;

import java.beans.PropertyDescriptor;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.data.DataHelper;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.SourceInfo;
import net.sf.ixririo.data.SourceParseContext;
import net.sf.ixririo.data.Status;
import net.sf.ixririo.data.exp.FormExpContext;
import net.sf.ixririo.data.exp.FormExpression;
import net.sf.ixririo.data.exp.SourceFunctionProvider;
import net.sf.ixririo.data.valuetext.IntValueText;
import net.sf.ixririo.data.valuetext.LongValueText;
import net.sf.ixririo.data.valuetext.ShortValueText;
import net.sf.ixririo.data.valuetext.StringValueText;
import net.sf.ixririo.data.valuetext.ValueText;
import net.sf.ixririo.expression.BoolValue;
import net.sf.ixririo.expression.Factor;
import net.sf.ixririo.expression.NullValue;
import net.sf.ixririo.expression.Value;
import net.sf.ixririo.form.Check;
import net.sf.ixririo.form.Default;
import net.sf.ixririo.form.Field;
import net.sf.ixririo.form.Form;
import net.sf.ixririo.form.Relation;
import net.sf.ixririo.form.Subform;
import net.sf.ixririo.form.Unique;
import net.sf.ixririo.form.XMLForm;
import net.sf.ixririo.type.BaseTypeProvider;
import net.sf.ixririo.type.BaseTypes;
import net.sf.ixririo.type.IType;
import net.sf.ixririo.type.Messages;
import net.sf.ixririo.type.StringType;
import net.sf.ixririo.type.TypeContext;
import net.sf.ixririo.type.TypeFacet;
import net.sf.ixririo.type.impl.RelationHelper;
import net.sf.ixririo.util.ErrorValuePair;
import net.sf.ixririo.util.FormUtils;
import net.sf.ixririo.util.TimeUtils;

public class SourceHelper {

	/**
	 * Lower occurrence bound used by checkSubformRequired: when the evaluated minimum equals it,
	 * the error message names only the maximum.
	 */
	public static int MINOCCURS = 0;

	/**
	 * Upper occurrence bound (32767): when the evaluated maximum equals it, the error message
	 * names only the minimum.
	 */
	public static int MAXOCCURS = Short.MAX_VALUE;

	// Marker returned when a depended field has an error
	private static Value DEPEND_ERR = new Value() {

		@Override
		public int compareTo(Value o) {
			// Equal only to itself, so the marker can never compare equal to a real value; callers
			// test for it with != DEPEND_ERR.
			return this == o ? 0 : -1;
		};

		@Override
		public String getName() {
			return null;
		}

		public Object getValue() {
			return null;
		}

		public boolean boolValue() {
			return false;
		};
	};

	/**
	 * Maps a TypeKey (source class, target class) to a Converter; it is filled by the static block
	 * and read by convertValue both before and after its string round trip.
	 */
	private static Map converts = new HashMap();

	static {
		// Lookups need the exact runtime class on both sides, because TypeKey compares classes
		// with equals.
		addConvert(LocalDate.class, Date.class, new LocalDateToDate());
		addConvert(LocalDateTime.class, Timestamp.class, new LocalDateTimeToTimestamp());
		addConvert(LocalTime.class, Time.class, new LocalTimeToTime());
		addConvert(YearMonth.class, String.class, new YearMonthToString());
	};

	/**
	 * Passes silently when the type is in the allowed set; otherwise it throws DataSourceException
	 * naming the type.
	 */
	public static void checkBodyTypes(Set<String> types, String type) throws DataSourceException {
		if (!types.contains(type)) {
			throw new DataSourceException("Invalid bodytype: " + type);
		}
	}

	/**
	 * Fields are processed first, then relations between fields, then subforms, so relation and
	 * subform checks see the defaults written during field evaluation. Fields and subforms that
	 * already have an error are skipped.
	 */
	public static void checkForm(SourceParseContext parseContext, XMLForm xmlform, Form form,
			ParseDataSourceInfos infos, SourceInfo info, Object bean) {
		// One expression context, bound to this form and bean, serves every field and subform
		// expression in this call.
		SourceFunctionProvider sourceFunctionProvider = new SourceFunctionProvider(parseContext.getBaseTypeProvider(),
				parseContext.getFunctionProvider(), infos);
		FormExpContext expContext = new FormExpContext(parseContext.getLocaleContext(),
				parseContext.getBaseTypeProvider(), sourceFunctionProvider, xmlform, form, bean);
		// evaledField keeps the names already processed, so a field reached earlier as a
		// dependency is not evaluated again; trace holds the fields on the current evaluation
		// chain and is used for circular-reference detection.
		Set evaledField = new HashSet();
		Set trace = new HashSet();
		for (Map.Entry<String, Field> entry : form.getFields().entrySet()) {
			String fieldName = entry.getKey();
			Field field = entry.getValue();
			if (info.getError(fieldName) != null || trace.contains(fieldName)) {
				continue;
			}
			try {
				evalExpForField(parseContext.getLocaleContext(), expContext, info, form, field, bean, evaledField,
						trace);
			} catch (Exception e) {
				// Any exception from expression evaluation becomes the field's error; the class
				// name stands in when there is no message, so the recorded error is never null.
				info.setError(fieldName,
						e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.getClass().getName());
			}
			// Read after evaluation, because a default may have just written the value.
			Object value = DataHelper.getValue(bean, fieldName);
			String max = field.getMaxoccurs();
			if (FormUtils.isEmpty(max)) {
				max = "1";
			}
			// Fields with maxoccurs "1", or none given, hold a single value and need no occurrence
			// count.
			if ("1".equals(max)) {
				continue;
			}
			// A multi-valued field with no value counts as an empty list, so its minoccurs is
			// still enforced: with minoccurs "1" and a null value, the size is 0 and an occurrence
			// error is set.
			if (value == null) {
				value = new ArrayList(0);
			}
			// A non-list value in a multi-valued field skips the occurrence count.
			if (value instanceof List) {
				try {
					checkSubformRequired(parseContext.getLocaleContext(), expContext, info, fieldName,
							field.getMinoccurs(), max, (List) value);
				} catch (Exception e) {
					info.setError(fieldName, e.getLocalizedMessage());
				}
			}
		}
		checkRelations(parseContext.getLocaleContext(), form, info, bean);
		for (Map.Entry<String, Subform> entry : form.getSubforms().entrySet()) {
			String subformName = entry.getKey();
			Subform subform = entry.getValue();
			if (info.getError(subformName) != null) {
				continue;
			}
			try {
				Object sfValue = DataHelper.getValue(bean, subform.getName());
				if (sfValue instanceof List) {
					// The summary is recomputed only when the summary property is still null or
					// the summary is marked always; the expression's text is then stored through
					// setSummaryField.
					if (subform.getSummary() != null && subform.getSummary().getField() != null) {
						String sum = (String) FormUtils.getBeanProperty(bean, subform.getSummary().getField());
						if (sum == null || subform.getSummary().getAlways()) {
							Factor summaryFactor = FormExpression.parse(subform.getSummary().getExp());
							setSummaryField(bean, subform, summaryFactor.eval(expContext).toString(), info);
						}
					}
					// Unlike fields, the subform's maxoccurs string is passed on as given, with no
					// "1" substituted for an empty value.
					checkSubformRequired(parseContext.getLocaleContext(), expContext, info, subform.getName(),
							subform.getMinoccurs(), subform.getMaxoccurs(), (List) sfValue);
				}
			} catch (Exception e) {
				info.setError(subform.getName(), e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Processing order: default, readonly, required, key overrides, checks, then the required test
	 * or readonly removal. Each expression goes through evalDependAndValue, so the fields it
	 * refers to are processed first.
	 */
	private static void evalExpForField(LocaleContext localeContext, FormExpContext context, SourceInfo info,
			Form form, Field field, Object bean, Set evaledField, Set trace) throws Exception {
		if (info.getError(field.getName()) != null) {
			return;
		}
		Object fieldValue = DataHelper.getValue(bean, field.getName());
		// List values belong to multi-valued fields and are left to the occurrence check in
		// checkForm.
		if (evaledField.contains(field.getName()) || fieldValue instanceof List) {
			return;
		}
		// Unwrapped only so the null tests below see the raw value; fieldValue is not updated
		// after a default is written.
		if (fieldValue != null && fieldValue instanceof ValueText) {
			fieldValue = ((ValueText) fieldValue).getValue();
		}
		// Marked before any dependency is evaluated. A dependency whose expression refers back to
		// this field then finds it in trace and raises a circular-reference error, instead of
		// recursing without end.
		evaledField.add(field.getName());
		trace.add(field.getName());
		Default def = field.getDefault();
		if (def != null) {
			Status currentStatus = info.getStatus();
			// 0：当值不存在的时候，1：当数据为新增或更新时，2：仅当数据为新增时
			if (("0".equals(def.getAlways()) && fieldValue == null)
					|| ("2".equals(def.getAlways()) && currentStatus == Status.NEW)
					|| ("1".equals(def.getAlways())
							&& (currentStatus == Status.NEW || currentStatus == Status.MODIFIED))) {
				// A NullValue clears the field to null; any other result is parsed from its text
				// by the field's type. When a dependency has an error, the default is not applied
				// at all.
				Value defValue = evalDependAndValue(localeContext, context, info, form, bean, evaledField, trace, field,
						def.getValue());
				if (defValue != DEPEND_ERR) {
					Object newValue = null;
					if (!(defValue instanceof NullValue)) {
						newValue = context.getBaseTypeProvider().getTypeByName(field.getType()).stringToObject(
								new FieldTypeFacet(localeContext.getLocale(), field), defValue.toString());
					}
					DataHelper.setValue(bean, field.getName(), newValue);
				}
			}
		}
		Value readValue = evalDependAndValue(localeContext, context, info, form, bean, evaledField, trace, field,
				field.getReadonly());
		boolean readOnly = false;
		// Read-only only when the expression yields the text "2"; a null result or a dependency
		// error leaves it false.
		if (readValue != DEPEND_ERR && !(readValue instanceof NullValue)) {
			readOnly = "2".equals(readValue.toString());
		}
		Value reqValue = evalDependAndValue(localeContext, context, info, form, bean, evaledField, trace, field,
				field.getRequired());
		boolean required = false;
		// Required only when the expression yields the text "1"; any other text leaves it false.
		if (reqValue != DEPEND_ERR && !(reqValue instanceof NullValue)) {
			required = "1".equals(reqValue.toString());
		}
		Status status = info.getStatus();
		// 0非主键 1主键 2当状态为Modify或Remove时
		String key = field.getKey();
		// The key setting overrides the expression. For example, key "2" with status NEW keeps
		// whatever the required expression gave, while with MODIFIED it forces required.
		if ("1".equals(key) || ("2".equals(key) && (status == Status.MODIFIED || status == Status.REMOVED))) {
			required = true;
		}
		// On removal, a non-key field is made read-only and not required, so it is dropped below.
		if ("0".equals(key) && status == Status.REMOVED) {
			required = false;
			readOnly = true;
		}
		// 检查表达式
		if (fieldValue != null) {
			// fieldValue was read before any default was written, so a field that only received a
			// default here has its checks skipped.
			Iterator checkIterator = field.getChecks().iterator();
			while (checkIterator.hasNext()) {
				Check check = (Check) checkIterator.next();
				Value value = evalDependAndValue(localeContext, context, info, form, bean, evaledField, trace, field,
						check.getExp());
				// A check fails only when its expression compares equal to BoolValue.FALSE; each
				// failing check passes its own text to setError.
				if (value != DEPEND_ERR && BoolValue.FALSE.compareTo(value) == 0) {
					info.setError(field.getName(), check.getText());
				}
			}
		}
		// 检查必填
		if (required) {
			// Reads the bean again, so a value set by a default counts toward the required test.
			// Required takes precedence: a field that is both required and read-only is kept.
			checkFieldRequired(localeContext, context.getBaseTypeProvider(), field, info,
					DataHelper.getValue(bean, field.getName()));
		}
		// 检查只读
		else if (readOnly) {
			// Removes the read-only field both from the names reported in info and from the bean.
			info.getFieldNames().remove(field.getName());
			DataHelper.removeValue(bean, field.getName());
		}
		// Leaving trace on normal completion lets later fields depend on this one; it stays in
		// evaledField, so it is not run again.
		trace.remove(field.getName());
	}

	/**
	 * Evaluate expression.<br/>
	 * If a depended field has an error, return <code>DEPEND_ERR</code>.
	 * 
	 * @throws Exception
	 */
	private static Value evalDependAndValue(LocaleContext localeContext, FormExpContext context, SourceInfo info,
			Form form, Object bean, Set evaledField, Set trace, Field field, String exp) throws Exception {
		// The expression is parsed on every call. Dependencies are evaluated before the expression
		// itself, so their defaults are already in the bean.
		Factor expFactor = FormExpression.parse(exp);
		boolean dependOk = evalDependFields(localeContext, context, info, form, bean, evaledField, trace,
				field.getName(), expFactor);
		if (!dependOk) {
			return DEPEND_ERR;
		}
		try {
			// The current item is set only for this evaluation and cleared in finally, so a later
			// expression never sees a stale field; exceptions go on to checkForm, which records
			// them.
			context.setCurrentItem(field);
			return expFactor.eval(context);
		} catch (Exception e) {
			throw e;
		} finally {
			context.setCurrentItem(null);
		}
	}

	/**
	 * Evaluates the fields the expression depends on.
	 * 
	 * @return <code>false</code> if a depended field has an error.
	 * @throws Exception on self or circular reference, or an unknown field
	 */
	private static boolean evalDependFields(LocaleContext localeContext, FormExpContext context, SourceInfo info,
			Form form, Object bean, Set evaledField, Set trace, String fieldName, Factor factor) throws Exception {
		Set depFields = FormExpression.getDependFields(factor);
		// Direct self-reference is rejected before any dependency is processed.
		if (depFields.contains(fieldName)) {
			throw new Exception(fieldName + " is referenced itself");
		}
		for (Iterator it = depFields.iterator(); it.hasNext();) {
			String depName = (String) it.next();
			// Dotted names and subforms are resolved by the expression context itself.
			if (depName.indexOf('.') >= 0 || form.getSubforms().containsKey(depName)) {
				continue;
			}
			// A name still in trace is an ancestor on the current chain. For example, if A depends
			// on B and B's expression names A, A is in trace while B is processed, and this throws
			// "A is circular referenced by B".
			if (trace.contains(depName)) {
				throw new Exception(depName + " is circular referenced by " + fieldName);
			}
			Field field = form.getFields().get(depName);
			if (field == null) {
				throw new Exception("Field '" + depName + "' not found.");
			}
			// Returns at once for fields already processed. The first dependency that ends with an
			// error stops the loop, and the dependencies after it are not evaluated.
			evalExpForField(localeContext, context, info, form, field, bean, evaledField, trace);
			if (info.getError(depName) != null) {
				return false;
			}
		}
		return true;
	}

	public static ErrorValuePair parseFieldValue(BaseTypeProvider baseTypeProvider, TypeContext typeContext,
			Field fieldDef, SourceInfo info, String value) {
		ErrorValuePair evp = parseFieldValue(baseTypeProvider, typeContext, fieldDef, value);
		// Compared by reference, so a type signals success only by returning the IType.NO_ERROR
		// constant itself.
		if (evp.getError() != IType.NO_ERROR) {
			info.setError(fieldDef.getName(), evp.getError());
		}
		return evp;
	}

	/**
	 * Parse String value to Object.
	 */
	private static ErrorValuePair parseFieldValue(BaseTypeProvider baseTypeProvider, TypeContext typeContext,
			Field fieldDef, String value) {
		TypeFacet typeFacet = new FieldTypeFacet(typeContext.getLocaleContext().getLocale(), fieldDef);
		IType type = baseTypeProvider.getTypeByName(fieldDef.getType());
		return type.parseValue(typeContext, typeFacet, value);
	}

	public static boolean checkFieldValue(BaseTypeProvider baseTypeProvider, TypeContext typeContext, Field fieldDef,
			SourceInfo info, Object value) {
		// A null value is accepted without consulting the type.
		if (value == null) {
			return true;
		}
		String msg = checkFieldValue(baseTypeProvider, typeContext, fieldDef, value);
		if (msg != IType.NO_ERROR) {
			info.setError(fieldDef.getName(), msg);
			return false;
		}
		return true;
	}

	private static String checkFieldValue(BaseTypeProvider baseTypeProvider, TypeContext typeContext, Field fieldDef,
			Object value) {
		TypeFacet typeFacet = new FieldTypeFacet(typeContext.getLocaleContext().getLocale(), fieldDef);
		IType type = baseTypeProvider.getTypeByName(fieldDef.getType());
		return type.checkValue(typeContext, typeFacet, value);
	}

	/**
	 * @return <code>false</code> if error exists.
	 */
	private static boolean checkFieldRequired(LocaleContext localeContext, BaseTypeProvider baseTypeProvider,
			Field fieldDef, SourceInfo info, Object value) {
		// Both a null value and one whose type renders it as null or "" count as missing, and both
		// set the same required message.
		if (value == null) {
			info.setError(fieldDef.getName(), Messages.getMessage(localeContext.getLocale(), "field.value.required"));
			return false;
		}
		IType type = baseTypeProvider.getTypeByName(fieldDef.getType());
		String strValue = type.objectToString(new FieldTypeFacet(localeContext.getLocale(), fieldDef), value);
		if (strValue == null || strValue.length() == 0) {
			info.setError(fieldDef.getName(), Messages.getMessage(localeContext.getLocale(), "field.value.required"));
			return false;
		}
		return true;
	}

	/**
	 * Sets the required message for a field whose list holds a null element.
	 */
	public static void setNullInListError(LocaleContext localeContext, String fieldName, SourceInfo info) {
		info.setError(fieldName, Messages.getMessage(localeContext.getLocale(), "field.value.required"));
	}

	public static boolean checkFieldShape(LocaleContext localeContext, Field field, SourceInfo info, Object value) {
		if (value == null) {
			return true;
		}
		// Only the exact text "1" means single-valued here; any other maxoccurs, including null,
		// expects a List.
		if ("1".equals(field.getMaxoccurs())) {
			if (value instanceof List) {
				info.setError(field.getName(), "Must be single value");
				return false;
			}
			return true;
		}
		if (value instanceof List) {
			return true;
		}
		info.setError(field.getName(), "Must be multiple value");
		return false;
	}

	public static boolean checkSubformShape(LocaleContext localeContext, Subform sf, SourceInfo info, Object value) {
		if (value == null) {
			return true;
		}
		// Same rule as checkFieldShape, with object wording in the messages.
		if ("1".equals(sf.getMaxoccurs())) {
			if (value instanceof List) {
				info.setError(sf.getName(), "Must be single object");
				return false;
			}
			return true;
		}
		if (value instanceof List) {
			return true;
		}
		info.setError(sf.getName(), "Must be multiple object");
		return false;
	}

	/**
	 * @return <code>false</code> if the occurrence check failed.
	 * @throws Exception
	 */
	private static boolean checkSubformRequired(LocaleContext localeContext, FormExpContext context, SourceInfo info,
			String name, String minoccurs, String maxoccurs, List subBeans) throws Exception {
		// Stores the occurrence message under the field or subform name and reports failure as
		// false.
		String error = checkSubformRequired(localeContext, context, minoccurs, maxoccurs, subBeans);
		if (error != null) {
			info.setError(name, error);
			return false;
		}
		return true;
	}

	/*
	 * @return Error message if mandatory test failed.
	 */
	private static String checkSubformRequired(LocaleContext localeContext, FormExpContext context, String min,
			String max, List subBeans) throws Exception {
		int size = 0;
		// A null list counts as size 0.
		if (subBeans != null) {
			size = subBeans.size();
		}
		// Both bounds are expressions evaluated in the shared context; a result that is not an
		// integer makes Integer.parseInt throw, and the caller records that as the error.
		Factor minFac = FormExpression.parse(min);
		Factor maxFac = FormExpression.parse(max);
		int mi = Integer.parseInt(minFac.eval(context).toString());
		int ma = Integer.parseInt(maxFac.eval(context).toString());
		// Message choice, for example: min 2, max 2, size 3 gives occurs.size "2"; min 0, max 5,
		// size 6 gives occurs.max "5"; min 1, max 32767, size 0 gives occurs.min "1"; min 1, max
		// 5, size 0 gives occurs.range "1" "5".
		if (size < mi || size > ma) {
			if (mi == ma) {
				return Messages.getMessage(localeContext.getLocale(), "field.value.occurs.size", "" + mi);
			}
			if (mi == MINOCCURS) {
				return Messages.getMessage(localeContext.getLocale(), "field.value.occurs.max", "" + ma);
			}
			if (ma == MAXOCCURS) {
				return Messages.getMessage(localeContext.getLocale(), "field.value.occurs.min", "" + mi);
			}
			return Messages.getMessage(localeContext.getLocale(), "field.value.occurs.range", "" + mi, "" + ma);
		}
		return null;
	}

	/**
	 * For each unique constraint, the first duplicate found gets the message on every field of
	 * that constraint that has no error yet. Returns false if any constraint failed.
	 */
	public static boolean checkListUniques(LocaleContext localeContext, Form form, ParseDataSourceInfos infos,
			List beans) {
		boolean errorRes = true;
		for (Iterator it = form.getUniques().iterator(); it.hasNext();) {
			Unique uq = (Unique) it.next();
			Object[] errors = checkListUnique(localeContext, form, uq, beans);
			if (errors[0] == null) {
				continue;
			}
			// errors[1] is the later bean of the duplicate pair, so the error lands on the second
			// occurrence.
			SourceInfo info = infos.getSourceInfo(errors[1]);
			String[] fields = uq.getFields();
			for (int i = 0; i < fields.length; i++) {
				if (info.getError(fields[i]) != null) {
					continue;
				}
				info.setError(fields[i], errors[0].toString());
			}
			errorRes = false;
		}
		return errorRes;
	}

	/*
	 * @return Error message and the duplicated bean if uniques test failed, otherwise nulls.
	 */
	private static Object[] checkListUnique(LocaleContext localeContext, Form subForm, Unique unique, List beans) {
		// An empty list has no duplicates.
		if (beans.size() == 0) {
			return new Object[] { null, null };
		}
		Set values = new HashSet();
		int beanSize = beans.size();
		StringBuffer sb = new StringBuffer();
		for (int b = 0; b < beanSize; b++) {
			Object obj = beans.get(b);
			sb.delete(0, sb.length());
			String[] fields = unique.getFields();
			for (int i = 0; i < fields.length; i++) {
				// The key joins each field's value and "-" (a null value appears as "null"); for
				// example, values "a" and 1 give "a-1-".
				sb.append(DataHelper.getValue(obj, fields[i]) + "-");
			}
			// Stops at the first repeated key, so at most one duplicate is reported per
			// constraint.
			if (values.contains(sb.toString())) {
				StringBuffer fieldLables = new StringBuffer();
				for (int i = 0; i < fields.length; i++) {
					Field field = subForm.getFields().get(fields[i]);
					if (fieldLables.length() > 0) {
						fieldLables.append(",");
					}
					// Uses the field's label, falling back to its name.
					fieldLables.append(field.getLabel() != null ? field.getLabel() : field.getName());
				}
				String error = Messages.getMessage(localeContext.getLocale(), "field.value.unique",
						fieldLables.toString());
				return new Object[] { error, obj };
			}
			values.add(sb.toString());
		}
		return new Object[] { null, null };
	}

	/**
	 * @return <code>false</code> if any error exists.
	 */
	private static boolean checkRelations(LocaleContext localeContext, Form formDef, SourceInfo info, Object obj) {
		boolean errorRes = true;
		for (Iterator it = formDef.getFields().values().iterator(); it.hasNext();) {
			Field fieldDef = (Field) it.next();
			String fieldName = fieldDef.getName();
			// Fields already in error are not checked; for each other field, the first failing
			// relation's message is recorded.
			if (info.getError(fieldName) != null) {
				continue;
			}
			String error = checkRelation(localeContext, formDef, fieldDef, obj);
			if (error != null) {
				info.setError(fieldName, error);
				errorRes = false;
			}
		}
		return errorRes;
	}

	private static String checkRelation(LocaleContext localeContext, Form formDef, Field fieldDef, Object obj) {
		Iterator it = fieldDef.getRelations().iterator();
		Object value = DataHelper.getValue(obj, fieldDef.getName());
		// A relation is skipped when either side is null.
		if (value == null) {
			return null;
		}
		while (it.hasNext()) {
			Relation r = (Relation) it.next();
			Field f = formDef.getFields().get(r.getField());
			Object other = DataHelper.getValue(obj, f.getName());
			if (other == null) {
				continue;
			}
			String label1 = fieldDef.getLabel(), label2 = f.getLabel();
			// The related field's type selects the comparison, and labels fall back to field names
			// in the message.
			String error = RelationHelper.checkRelation(localeContext, f.getType(), r.getName(), formDef.getName(),
					(label1 != null ? label1 : fieldDef.getName()), (label2 != null ? label2 : f.getName()), value,
					other);
			if (error != null) {
				return error;
			}
		}
		return null;
	}

	public static void setTextField(Object bean, Field field, String text, SourceInfo info) {
		// Does nothing when the field names no text field.
		if (field.getTextfield() == null) {
			return;
		}
		String fieldName = field.getTextfield();
		DataHelper.setValue(bean, fieldName, text);
	}

	public static void setSummaryField(Object bean, Subform sf, String summary, SourceInfo info) {
		if (sf.getSummary() == null) {
			return;
		}
		String fieldName = sf.getSummary().getField();
		if (fieldName == null) {
			return;
		}
		// Converted with the built-in string type and a null facet, not with the form's type
		// provider.
		IType type = BaseTypes.getTypeByName(StringType.NAME);
		DataHelper.setValue(bean, fieldName, type.stringToObject(null, summary));
	}

	/**
	 * A null value leaves the bean unchanged. For Map beans, values are stored as given, and a pair
	 * with a text as ValueText (a pair without text gives its value). For other beans, they are
	 * converted to the property's type, and a missing property is ignored.
	 */
	public static void setFieldValue(BaseTypeProvider typeProvider, Object bean, String fieldName, String textField,
			Object value) {
		if (value == null) {
			return;
		}
		if (bean instanceof Map) {
			Map map = (Map) bean;
			// With a text field, value and text go under separate keys; without one, they are
			// combined into a ValueText.
			if (value instanceof ValueTextPair) {
				ValueTextPair pair = (ValueTextPair) value;
				if (textField != null) {
					map.put(fieldName, pair.getValue());
					map.put(textField, pair.getText());
				} else {
					map.put(fieldName, toValueText(pair));
				}
			} else if (value instanceof List) {
				// Pair elements become ValueText objects or plain values, and the results go into
				// a new list.
				List values = (List) value;
				List list = new ArrayList(values.size());
				for (int i = 0; i < values.size(); i++) {
					Object val = values.get(i);
					if (val instanceof ValueTextPair) {
						val = toValueText((ValueTextPair) val);
					}
					list.add(val);
				}
				map.put(fieldName, list);
			} else {
				map.put(fieldName, value);
			}
			return;
		}
		// valueCls comes from FormUtils and is used for list elements and ValueText wrapping;
		// fieldCls is the declared property type.
		PropertyDescriptor desc = FormUtils.getBeanPropertyDescriptor(bean.getClass(), fieldName);
		if (desc == null) {
			return;
		}
		Class valueCls = FormUtils.getBeanPropertyClass(desc);
		Class fieldCls = desc.getPropertyType();
		// With a text field, value and text go to separate properties. A ValueText property gets a
		// new instance. A pair aimed at a List property sets nothing.
		if (value instanceof ValueTextPair) {
			ValueTextPair pair = (ValueTextPair) value;
			if (textField != null) {
				DataHelper.setValue(bean, fieldName, convertValue(typeProvider, pair.getValue(), fieldCls));
				DataHelper.setValue(bean, textField, pair.getText());
			} else if (ValueText.class.isAssignableFrom(fieldCls)) {
				DataHelper.setValue(bean, fieldName, createValueText(typeProvider, fieldCls, (ValueTextPair) value));
			} else if (!List.class.isAssignableFrom(fieldCls)) {
				DataHelper.setValue(bean, fieldName, convertValue(typeProvider, pair.getValue(), fieldCls));
			}
		} else if (value instanceof List) {
			List values = (List) value;
			final boolean isVt = ValueText.class.isAssignableFrom(valueCls);
			// A plain item wrapped for a ValueText class gets a null text.
			Function toValue = (item) -> {
				if (item instanceof ValueTextPair) {
					ValueTextPair itemPair = (ValueTextPair) item;
					if (isVt) {
						return createValueText(typeProvider, valueCls, itemPair);
					} else {
						return convertValue(typeProvider, itemPair.getValue(), valueCls);
					}
				} else {
					if (isVt) {
						return createValueText(typeProvider, valueCls, new ValueTextPair(item, null));
					}
					return item;
				}
			};
			// A List property receives a new list; a single-valued property is set only when
			// exactly one element arrives and is otherwise unchanged.
			if (List.class.isAssignableFrom(fieldCls)) {
				List list = new ArrayList(values.size());
				for (int i = 0; i < values.size(); i++) {
					Object val = values.get(i);
					list.add(toValue.apply(val));
				}
				DataHelper.setValue(bean, fieldName, list);
			} else if (values.size() == 1) {
				DataHelper.setValue(bean, fieldName, toValue.apply(values.get(0)));
			}
		} else {
			// A single value for a List property becomes a one-element fixed-size list.
			if (List.class.isAssignableFrom(fieldCls)) {
				DataHelper.setValue(bean, fieldName, Arrays.asList(convertValue(typeProvider, value, valueCls)));
			} else {
				DataHelper.setValue(bean, fieldName, convertValue(typeProvider, value, fieldCls));
			}
		}
	}

	public static void setSubformValue(Object bean, String fieldName, Object value) {
		DataHelper.setValue(bean, fieldName, value);
	}

	private interface ValueTextCreator {
		public ValueText create(Object value, String text);
	};

	/**
	 * Keyed by the exact runtime class of the value; only Integer, Long, Short and String are
	 * supported.
	 */
	private static Map<Class, ValueTextCreator> valueTextCreators = new HashMap<Class, ValueTextCreator>() {
		{
			put(Integer.class, new ValueTextCreator() {

				@Override
				public ValueText create(Object value, String text) {
					IntValueText vt = new IntValueText();
					vt.setValue((Integer) value);
					vt.setText(text);
					return vt;
				}
			});
			put(Long.class, new ValueTextCreator() {

				@Override
				public ValueText create(Object value, String text) {
					LongValueText vt = new LongValueText();
					vt.setValue((Long) value);
					vt.setText(text);
					return vt;
				}
			});
			put(Short.class, new ValueTextCreator() {

				@Override
				public ValueText create(Object value, String text) {
					ShortValueText vt = new ShortValueText();
					vt.setValue((Short) value);
					vt.setText(text);
					return vt;
				}
			});
			put(String.class, new ValueTextCreator() {

				@Override
				public ValueText create(Object value, String text) {
					StringValueText vt = new StringValueText();
					vt.setValue((String) value);
					vt.setText(text);
					return vt;
				}
			});
		}
	};

	private static Object toValueText(ValueTextPair pair) {
		Object value = pair.getValue();
		String text = pair.getText();
		// A pair with a null value yields no ValueText, even if it has text; a pair without text
		// yields its plain value.
		if (value == null || text == null) {
			return value;
		}
		// A value of any other class, for example a Byte, throws IllegalArgumentException.
		ValueTextCreator creator = valueTextCreators.get(value.getClass());
		if (creator == null) {
			throw new IllegalArgumentException("Not support　ValueType type  " + value.getClass().getName());
		}
		return creator.create(value, text);
	}

	private static ValueText createValueText(BaseTypeProvider typeProvider, Class fieldClazz, ValueTextPair pair) {
		Object value = pair.getValue();
		String text = pair.getText();
		// Instantiates the property's own ValueText class; the value is converted to the type of
		// that class's value property before it is set.
		ValueText vt = (ValueText) DataHelper.createObject(fieldClazz);
		Class valueClazz = FormUtils.getBeanPropertyDescriptor(fieldClazz, "value").getPropertyType();
		vt.setValue(convertValue(typeProvider, value, valueClazz));
		vt.setText(text);
		return vt;
	}

	private interface Converter {
		public Object convert(Object value);
	};

	private static class LocalDateToDate implements Converter {

		@Override
		public Object convert(Object value) {
			return Date.valueOf((LocalDate) value);
		}
	};

	private static class LocalDateTimeToTimestamp implements Converter {

		@Override
		public Object convert(Object value) {
			return Timestamp.valueOf((LocalDateTime) value);
		}
	};

	private static class LocalTimeToTime implements Converter {

		@Override
		public Object convert(Object value) {
			return Time.valueOf((LocalTime) value);
		}
	};

	private static class YearMonthToString implements Converter {

		@Override
		public Object convert(Object value) {
			return TimeUtils.formatYearMonth((YearMonth) value);
		}
	};

	/**
	 * Equality and hashing cover both classes, so a lookup hits only the exact (source, target)
	 * pair.
	 */
	private static class TypeKey {
		private Class source;

		private Class target;

		public TypeKey(Class source, Class target) {
			this.source = source;
			this.target = target;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((source == null) ? 0 : source.hashCode());
			result = prime * result + ((target == null) ? 0 : target.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			TypeKey other = (TypeKey) obj;
			if (source == null) {
				if (other.source != null)
					return false;
			} else if (!source.equals(other.source))
				return false;
			if (target == null) {
				if (other.target != null)
					return false;
			} else if (!target.equals(other.target))
				return false;
			return true;
		}

	}

	private static void addConvert(Class source, Class target, Converter con) {
		converts.put(new TypeKey(source, target), con);
	}

	/**
	 * Tried in order: same class unchanged, enum target, registered converter, then a string round
	 * trip through the type provider. For an enum target, the value's toString text is returned,
	 * not an enum constant.
	 */
	private static Object convertValue(BaseTypeProvider typeProvider, Object value, Class fieldCls) {
		if (value == null) {
			return null;
		}
		Class sourceClass = value.getClass();
		if (sourceClass == fieldCls) {
			return value;
		}
		if (fieldCls.isEnum()) {
			return value.toString();
		}
		Converter converter = (Converter) converts.get(new TypeKey(sourceClass, fieldCls));
		if (converter != null) {
			return converter.convert(value);
		}
		// Both classes must be known to the type provider; otherwise IllegalArgumentException
		// names the missing one.
		IType sourceType = typeProvider.getTypeByClass(sourceClass.getName());
		if (sourceType == null) {
			throw new IllegalArgumentException("Not support type: " + sourceClass.getName());
		}
		IType targetType = typeProvider.getTypeByClass(fieldCls.getName());
		if (targetType == null) {
			throw new IllegalArgumentException("Not support type: " + fieldCls.getName());
		}
		value = targetType.stringToObject(sourceType.objectToString(value));
		// A primitive target accepts the round-trip result as it is. Otherwise a mismatched result
		// needs a converter: if the round trip yields a LocalDate while fieldCls is java.sql.Date,
		// LocalDateToDate converts it.
		if (value != null && value.getClass() != fieldCls && !fieldCls.isPrimitive()) {
			Converter reverseConverter = (Converter) converts.get(new TypeKey(value.getClass(), fieldCls));
			if (reverseConverter == null) {
				throw new IllegalArgumentException("Can't convert " + value.getClass().getName() + " " + value
						+ " to " + fieldCls.getName());
			}
			return reverseConverter.convert(value);
		}
		return value;
	}
}
