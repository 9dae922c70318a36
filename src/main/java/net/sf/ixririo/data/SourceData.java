/*
 * Pairs the records read from a source with their SourceInfos, which holds the head and each
 * record's info keyed by record identity; both start as empty, non-null instances.
 */
package net.sf.ixririo.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Records of a parsed source with their infos.
 */
public class SourceData implements Serializable {

	private static final long serialVersionUID = 1L;

	private List data = new ArrayList();
	private SourceInfos sourceInfos = new SourceInfos();

	public List getData() {
		return data;
	}

	public void setData(List data) {
		this.data = data;
	}

	public SourceInfos getSourceInfos() {
		return sourceInfos;
	}

	public void setSourceInfos(SourceInfos sourceInfos) {
		this.sourceInfos = sourceInfos;
	}
}
