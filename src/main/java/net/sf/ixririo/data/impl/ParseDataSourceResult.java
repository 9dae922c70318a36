/*
 * Carries a parse outcome, either the parsed records or an XMLFormException; the exception
 * constructor leaves the data list empty, the data constructor leaves the exception null.
 */
package net.sf.ixririo.data.impl;

import java.util.ArrayList;
import java.util.List;

import net.sf.ixririo.XMLFormException;

public class ParseDataSourceResult<T> {

	private List<T> data = new ArrayList<T>(1);
	
	private XMLFormException exception;

	public ParseDataSourceResult(List<T> data) {
		this.data = data;
	}

	public ParseDataSourceResult(XMLFormException exception) {
		this.exception = exception;
	}
	
	public List<T> getData() {
		return data;
	}

	public XMLFormException getException() {
		return exception;
	}
	
}
