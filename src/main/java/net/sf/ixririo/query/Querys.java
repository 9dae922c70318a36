/*
 * Shortcuts that build a Conditions condition and wrap it straight into a new Query. For example,
 * simple(f, op, v) equals Conditions.query(Conditions.simple(f, op, v)). query(Condition) does the
 * same as Conditions.query.
 */
package net.sf.ixririo.query;

import java.util.List;

public class Querys {
	public static Query and(List<Condition> conds) {
		Query query = new Query();
		query.setCondition(Conditions.and(conds));

		return query;
	}

	public static Query and(Condition... conds) {
		Query query = new Query();
		query.setCondition(Conditions.and(conds));

		return query;
	}

	public static Query or(List<Condition> conds) {
		Query query = new Query();
		query.setCondition(Conditions.or(conds));

		return query;
	}

	public static Query or(Condition... conds) {
		Query query = new Query();
		query.setCondition(Conditions.or(conds));

		return query;
	}

	public static Query simple(String fieldName, String oper, Object value) {
		Query query = new Query();
		query.setCondition(Conditions.simple(fieldName, oper, value));

		return query;
	}

	public static Query query(Condition cond) {
		Query query = new Query();
		query.setCondition(cond);

		return query;
	}

}
