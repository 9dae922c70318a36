package net.sf.ixririo.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins its conditions with "and"; an empty list matches all.
 */
public class AndCondition implements Condition {

	private static final long serialVersionUID = 1L;

	private List<Condition> conditions = new ArrayList<Condition>();

	public List<Condition> getConditions() {
		return conditions;
	}

	public void setConditions(List<Condition> conditions) {
		this.conditions = conditions;
	}

	@Override
	public String toString() {
		return "and" + conditions;
	}
}
