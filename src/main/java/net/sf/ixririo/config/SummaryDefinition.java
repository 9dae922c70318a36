package net.sf.ixririo.config;

/**
 * The summary of a subform: exp is the summary expression, field the field it goes to, always
 * whether it is computed on every pass.
 */
public class SummaryDefinition implements Cloneable {
	private String exp;

	private String field;

	private boolean always = false;

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public boolean getAlways() {
		return always;
	}

	public void setAlways(boolean always) {
		this.always = always;
	}

	public Object clone() {
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException e) { // should not happen
			throw new IllegalStateException(e); // don't declare it
		}
	}
}
