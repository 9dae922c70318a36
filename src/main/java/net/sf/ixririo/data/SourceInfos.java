/*
 * Holds the head of a parsed source (version, paging window, sort fields and free properties) and
 * a registry of per-record infos. Each record is mapped by identity to its SourceInfoImpl, and the
 * infos form a tree: a record registered with a known parent hangs below that parent's info, and
 * otherwise it joins the roots. Error checks and the InvalidForm list start from the roots, so a
 * parent has to be registered before its children for them to nest.
 */
package net.sf.ixririo.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.sf.ixririo.data.impl.SourceInfoImpl;

/**
 * Head (version, paging, sort fields, properties) and record registry of a parsed source. Records
 * are registered by identity.
 */
public class SourceInfos implements Serializable {

	private static final long serialVersionUID = 1L;

	private String version;
	private int firstResult = 0;
	/**
	 * With firstResult at 0, the default window starts at the first record and is as wide as an
	 * int allows.
	 */
	private int maxResults = Integer.MAX_VALUE;
	private SortField[] sortFields = new SortField[0];
	private Map<String, String> properties = new HashMap<String, String>();

	private Map<Object, SourceInfoImpl> infos = new IdentityHashMap<Object, SourceInfoImpl>();
	private List<SourceInfoImpl> roots = new ArrayList<SourceInfoImpl>();

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getFirstResult() {
		return firstResult;
	}

	public void setFirstResult(int firstResult) {
		this.firstResult = firstResult;
	}

	public int getMaxResults() {
		return maxResults;
	}

	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}

	public SortField[] getSortFields() {
		return sortFields;
	}

	public void setSortFields(SortField[] sortFields) {
		// Null becomes an empty array, so callers can loop without a null check.
		this.sortFields = sortFields == null ? new SortField[0] : sortFields;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties == null ? new HashMap<String, String>() : properties;
	}

	public SourceInfo createSourceInfo(Object data) {
		return createSourceInfo(null, null, data);
	}

	/**
	 * Creates the info of data, below the info of parent if parent is registered.
	 */
	public SourceInfo createSourceInfo(Object parent, String subform, Object data) {
		return register(parent, subform, data, new SourceInfoImpl());
	}

	protected SourceInfo register(Object parent, String subform, Object data, SourceInfoImpl info) {
		info.setSubform(subform);
		// A null parent, or one not registered yet, makes this info a root; for example,
		// registering a child before its parent leaves the child at the top level.
		SourceInfoImpl parentInfo = parent == null ? null : infos.get(parent);
		if (parentInfo != null) {
			info.setParentInfo(parentInfo);
			parentInfo.getChildren().add(info);
		} else {
			roots.add(info);
		}
		// Registering the same object again replaces its map entry, but the earlier info stays in
		// roots or in the parent's children.
		infos.put(data, info);
		return info;
	}

	public SourceInfo getSourceInfo(Object data) {
		return infos.get(data);
	}

	public boolean hasSourceInfo() {
		return !infos.isEmpty();
	}

	public boolean hasError() {
		// Only the roots are checked here, so errors deeper in the tree are found only through
		// each root's own hasError.
		for (SourceInfoImpl info : roots) {
			if (info.hasError()) {
				return true;
			}
		}
		return false;
	}

	public InvalidForm[] getInvalidForms() {
		return SourceInfoImpl.createInvalidForms(roots);
	}
}
