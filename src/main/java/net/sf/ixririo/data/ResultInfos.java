/*
 * Holds the head of a result (fault code and text, total count, single flag and free properties)
 * and maps each record object to its ResultInfo. The map is an IdentityHashMap, so two records
 * that are equal but distinct get separate infos. Lookups must pass the very object that was
 * registered. createResultInfo returns the existing info for a record or makes one, so calling it
 * twice for the same object yields the same info.
 */
package net.sf.ixririo.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Head (fault, total, single, properties) and record registry of a result. Records are
 * registered by identity.
 */
public class ResultInfos implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as "ok" until a fault code is set.
	 */
	private String faultCode = "ok";
	private String faultString;
	private int totalResults = 0;
	private boolean single = false;
	private Map<String, String> properties = new HashMap<String, String>();

	private Map<Object, ResultInfo> infos = new IdentityHashMap<Object, ResultInfo>();

	public String getFaultCode() {
		return faultCode;
	}

	public void setFaultCode(String faultCode) {
		this.faultCode = faultCode;
	}

	public String getFaultString() {
		return faultString;
	}

	public void setFaultString(String faultString) {
		this.faultString = faultString;
	}

	public int getTotalResults() {
		return totalResults;
	}

	public void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}

	public boolean isSingle() {
		return single;
	}

	public void setSingle(boolean single) {
		this.single = single;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		// A null map is replaced by an empty one, so getProperties never returns null.
		this.properties = properties == null ? new HashMap<String, String>() : properties;
	}

	/**
	 * The info registered for data, created on first call.
	 */
	public ResultInfo createResultInfo(Object data) {
		ResultInfo info = infos.get(data);
		if (info == null) {
			// A new info starts with a null id and the status UNKNOWN.
			info = new ResultInfoImpl();
			infos.put(data, info);
		}
		return info;
	}

	/**
	 * Unlike createResultInfo, this returns null for a record that was never registered.
	 */
	public ResultInfo getResultInfo(Object data) {
		return infos.get(data);
	}

	public boolean hasResultInfo() {
		return !infos.isEmpty();
	}

	private static class ResultInfoImpl implements ResultInfo, Serializable {

		private static final long serialVersionUID = 1L;

		private String id;
		private Status status = Status.UNKNOWN;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public Status getStatus() {
			return status;
		}

		public void setStatus(Status status) {
			this.status = status;
		}
	}
}
