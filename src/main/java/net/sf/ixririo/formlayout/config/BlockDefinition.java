/*
 * Holds the caption, mark and style that every layout block carries. clone starts from
 * Object.clone, then gives the copy the caption's own clone and a new HashMap of the same style
 * entries, so putting into a copy's style leaves the source's map unchanged.
 */
package net.sf.ixririo.formlayout.config;

import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.util.I18NTexts;

/**
 * Base of the block definitions: caption, mark and style.
 */
public abstract class BlockDefinition implements Cloneable {
	private I18NTexts caption = new I18NTexts();
	private String mark;
	private Map<String, String> style = new HashMap<String, String>(1);

	public I18NTexts getCaption() {
		return caption;
	}

	public void setCaption(I18NTexts caption) {
		this.caption = caption;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public Map<String, String> getStyle() {
		return style;
	}

	public void setStyle(Map<String, String> style) {
		this.style = style;
	}

	@Override
	public Object clone() {
		try {
			BlockDefinition cloneObj = (BlockDefinition) super.clone();
			// Needs a non-null caption and style: after setCaption(null) or setStyle(null), clone
			// throws a NullPointerException.
			cloneObj.caption = (I18NTexts) this.caption.clone();
			cloneObj.style = new HashMap<String, String>(this.style);
			return cloneObj;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
