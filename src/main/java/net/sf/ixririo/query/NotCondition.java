/*
 * Negates one wrapped condition; toString gives e.g. "not(note is null)", and "not(null)" while
 * unset.
 */
package net.sf.ixririo.query;

public class NotCondition implements Condition {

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
		return "not(" + condition + ")";
	}
}
