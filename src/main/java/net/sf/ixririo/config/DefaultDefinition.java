package net.sf.ixririo.config;

import net.sf.ixririo.util.I18NTexts;

/**
 * A default value: value is an expression. always is "0" (only when the value is absent), "1"
 * (new or modified), "2" (only new) or "3".
 */
public class DefaultDefinition implements Cloneable {
	private String value;

	private String always = "0";

	private I18NTexts texts = new I18NTexts();

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getAlways() {
		return always;
	}

	/**
	 * Anything other than "1", "2" or "3", null and "" included, is stored as "0".
	 */
	public void setAlways(String always) {
		if ("1".equals(always) || "2".equals(always) || "3".equals(always)) {
			this.always = always;
		}
		else {
			this.always = "0";
		}
	}

	public I18NTexts getTexts() {
		return texts;
	}

	public void setTexts(I18NTexts texts) {
		this.texts = texts;
	}

	public Object clone() {
		try {
			DefaultDefinition cloneObj = (DefaultDefinition) super.clone();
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
