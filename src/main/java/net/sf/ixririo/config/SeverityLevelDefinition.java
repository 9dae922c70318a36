package net.sf.ixririo.config;

import net.sf.ixririo.util.I18NTexts;

/**
 * One severity level: the key the severity expression yields, its value and its localized texts.
 */
public class SeverityLevelDefinition implements Cloneable {
	private String key;

	private String value;

	private I18NTexts texts = new I18NTexts();

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public I18NTexts getTexts() {
		return texts;
	}

	public void setTexts(I18NTexts texts) {
		this.texts = texts;
	}

	public Object clone() {
		try {
			SeverityLevelDefinition cloneObj = (SeverityLevelDefinition) super.clone();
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
