/*
 * Holds alternatives in a mutable list that starts empty. toString puts "or" before the list's own
 * text, so two children print as "or[a, b]" and none as "or[]".
 */
package net.sf.ixririo.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins its conditions with "or".
 */
public class OrCondition implements Condition {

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
		return "or" + conditions;
	}
}
