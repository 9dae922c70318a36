package net.sf.ixririo.config;

import net.sf.ixririo.util.I18NTexts;

/**
 * A check: exp is a boolean expression that must hold, texts the localized message shown when it
 * does not.
 */
public class CheckDefinition implements Cloneable {
	private String exp;

	private I18NTexts texts = new I18NTexts();

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public I18NTexts getTexts() {
		return texts;
	}

	public void setTexts(I18NTexts texts) {
		this.texts = texts;
	}

	public Object clone() {
		try {
			CheckDefinition cloneObj = (CheckDefinition) super.clone();
			if (this.texts != null) {
				cloneObj.texts = (I18NTexts) this.texts.clone();
			}
			return cloneObj;
		}
		catch (CloneNotSupportedException e) { // should not happen
			throw new IllegalStateException(e); // don't declare it
		}
	}
}
