package net.sf.ixririo.config;

import net.sf.ixririo.util.I18NTexts;

/**
 * Pairs a regular expression string with localized description texts. The regex string is shared
 * by a clone, which is harmless because strings are immutable.
 */
public class PatternDefinition implements Cloneable{
 	String regex;
	private I18NTexts descriptions=new I18NTexts();

	
	public String getRegex() {
		return regex;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}


	public I18NTexts getDescriptions() {
		return descriptions;
	}

	public void setDescriptions(I18NTexts descriptions) {
		this.descriptions = descriptions;
	}
	
	public Object clone() {
		try {
			PatternDefinition cloneObj = (PatternDefinition) super.clone();
			cloneObj.regex = this.regex;
			// Descriptions are cloned, so edits to a clone's texts leave the original alone. A
			// null set through setDescriptions would make this line throw.
			cloneObj.descriptions = (I18NTexts) this.descriptions.clone();
			return cloneObj;
		} catch (CloneNotSupportedException e) { // should not happen
			throw new IllegalStateException(e); // don't declare it
		}
	}
}
