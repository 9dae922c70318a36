/*
 * Static factories that build condition beans and wrap a condition in a Query. Each method creates
 * one new bean, sets its fields and returns it. Overloads are chosen by argument type.
 * or(Condition...) builds an OrCondition, while or(String, ...) builds an InCondition on that
 * field, and not(String) builds a NotNullCondition rather than a negation.
 */
package net.sf.ixririo.query;

import java.util.ArrayList;
import java.util.List;

public class Conditions {
	/**
	 * The caller's list goes to the setter as is; the varargs overload copies the array into a new
	 * ArrayList first.
	 */
	public static AndCondition and(List<Condition> conds) {
		AndCondition andCond = new AndCondition();
		andCond.setConditions(conds);

		return andCond;
	}

	public static AndCondition and(Condition... conds) {
		AndCondition andCond = new AndCondition();
		// With no arguments, the condition gets an empty list rather than null.
		List cs = new ArrayList(conds.length);
		for (int i = 0; i < conds.length; i++) {
			cs.add(conds[i]);
		}
		andCond.setConditions(cs);

		return andCond;
	}

	public static OrCondition or(List<Condition> conds) {
		OrCondition orCond = new OrCondition();
		orCond.setConditions(conds);

		return orCond;
	}

	public static OrCondition or(Condition... conds) {
		OrCondition orCond = new OrCondition();
		List cs = new ArrayList(conds.length);
		for (int i = 0; i < conds.length; i++) {
			cs.add(conds[i]);
		}
		orCond.setConditions(cs);

		return orCond;
	}

	/**
	 * Matches a field against any of several values; for example, or("status", "a", "b") yields an
	 * InCondition on status with values [a, b].
	 */
	public static InCondition or(String fieldName, List values) {
		InCondition inCond = new InCondition();
		inCond.setFieldName(fieldName);
		inCond.setValues(values);

		return inCond;
	}

	public static InCondition or(String fieldName, Object... values) {
		List vs = new ArrayList(values.length);
		for (int i = 0; i < values.length; i++) {
			vs.add(values[i]);
		}

		InCondition inCond = new InCondition();
		inCond.setFieldName(fieldName);
		inCond.setValues(vs);

		return inCond;
	}

	public static NotCondition not(Condition cond) {
		NotCondition notCond = new NotCondition();
		notCond.setCondition(cond);

		return notCond;
	}

	/**
	 * A field name, not a condition, selects this overload, giving a not-null test instead of a
	 * NotCondition.
	 */
	public static NotNullCondition not(String fieldName) {
		NotNullCondition notCond = new NotNullCondition();
		notCond.setFieldName(fieldName);

		return notCond;
	}

	public static NullCondition nul(String fieldName) {
		NullCondition nulCond = new NullCondition();
		nulCond.setFieldName(fieldName);

		return nulCond;
	}

	/**
	 * The operator is stored as a raw string and is not checked here.
	 */
	public static SimpleCondition simple(String fieldName, String oper,
			Object value) {
		SimpleCondition simpleCond = new SimpleCondition();
		simpleCond.setFieldName(fieldName);
		simpleCond.setOperator(oper);
		simpleCond.setValue(value);

		return simpleCond;
	}

	public static Query query(Condition cond) {
		Query query = new Query();
		query.setCondition(cond);

		return query;
	}

}
