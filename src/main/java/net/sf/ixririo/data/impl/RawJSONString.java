/*
 * Wraps JSON text that org.json writes verbatim, unquoted, inside the containing object.
 */
package net.sf.ixririo.data.impl;

import org.json.JSONString;

/**
 * 纯原生的Json字符串
 * */
public class RawJSONString implements JSONString {
	
	private String json;
	
	public RawJSONString(String json) {
		this.json = json;
	}

	@Override
	public String toJSONString() {
		return json;
	}

}
