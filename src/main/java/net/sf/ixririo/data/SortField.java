/*
 * Holds a field name and a direction, with true meaning ascending, and cannot be changed after
 * construction; SourceInfos keeps an array of these.
 */
package net.sf.ixririo.data;

import java.io.Serializable;

public class SortField implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String fieldName;
	private final boolean asc;

	public SortField(String fieldName, boolean asc) {
		this.fieldName = fieldName;
		this.asc = asc;
	}

	public String getFieldName() {
		return fieldName;
	}

	public boolean isAsc() {
		return asc;
	}
}
