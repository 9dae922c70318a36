package net.sf.ixririo.query;

import java.io.Serializable;

/**
 * A query: the root of a condition tree. No condition means no restriction.
 */
public class Query implements Serializable {

	private static final long serialVersionUID = 1L;

	private Condition condition;

	public Condition getCondition() {
		return condition;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	@Override
	public String toString() {
		return "Query[" + condition + "]";
	}
}
