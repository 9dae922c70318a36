/*
 * Adapts SourceInfos, and optionally ResultInfos, to the ParseDataSourceInfos setters called
 * during parsing. Built from SourceInfos alone, it drops the values that only results carry, which
 * are fault code, fault string, total and single, and isAllowCheck returns true. Built from
 * ResultInfos, it sends those values to resultInfos, gives every created record info its status
 * and id through ResultSourceInfoImpl, and isAllowCheck returns false.
 */
package net.sf.ixririo.data.impl;

import java.util.Map;

import net.sf.ixririo.data.InvalidForm;
import net.sf.ixririo.data.ResultInfos;
import net.sf.ixririo.data.SortField;
import net.sf.ixririo.data.SourceInfo;
import net.sf.ixririo.data.SourceInfos;

public class ParseDataSourceInfosImpl implements ParseDataSourceInfos {

	private SourceInfos sourceInfos;
	private ResultInfos resultInfos;
	
	public ParseDataSourceInfosImpl(SourceInfos sourceInfos) {
		this.sourceInfos = sourceInfos;
	}
	
	/**
	 * Result mode uses its own SourceInfos, whose created infos keep their status and id in the
	 * given ResultInfos. Paging and sort fields go to that inner instance, not to resultInfos;
	 * properties go to both.
	 */
	public ParseDataSourceInfosImpl(final ResultInfos resultInfos) {
		this.resultInfos = resultInfos;
		this.sourceInfos = new SourceInfos() {

			@Override
			public SourceInfo createSourceInfo(Object parent, String subform, Object data) {
				// Registered like any source info.
				return register(parent, subform, data, new ResultSourceInfoImpl(resultInfos,data));
			}
			
		};
	}
	
	/**
	 * Error state comes from the SourceInfos, which in result mode is the inner instance.
	 */
	public boolean hasError() {
		return sourceInfos.hasError();
	}
	
	public InvalidForm[] getInvalidForms() {
		return sourceInfos.getInvalidForms();
	}

	@Override
	public void setVersion(String version) {
		// The version goes to the SourceInfos in both modes.
		sourceInfos.setVersion(version);
	}

	@Override
	public void setFaultCode(String faultCode) {
		if(resultInfos!=null) {
			resultInfos.setFaultCode(faultCode);
		}
	}
	
	@Override
	public void setFaultString(String faultString) {
		if(resultInfos!=null) {
			resultInfos.setFaultString(faultString);
		}
	}
	
	@Override
	public void setFirstResult(int firstResult) {
		sourceInfos.setFirstResult(firstResult);
	}

	@Override
	public void setMaxResults(int maxResults) {
		sourceInfos.setMaxResults(maxResults);
	}

	@Override
	public void setTotalResults(int total) {
		if(resultInfos!=null) {
			resultInfos.setTotalResults(total);
		}
	}

	@Override
	public void setSortFields(SortField[] sf) {
		sourceInfos.setSortFields(sf);
	}

	@Override
	public void setProperties(Map<String, String> properties) {
		sourceInfos.setProperties(properties);
		// A result reads its properties from resultInfos.
		if(resultInfos!=null) {
			resultInfos.setProperties(properties);
		}
	}
	
	@Override
	public void setSingle(boolean single) {
		if(resultInfos!=null) {
			resultInfos.setSingle(single);
		}
	}
	
	@Override
	public SourceInfo createSourceInfo(Object data) {
		// A top-level info has no parent and no subform.
		return createSourceInfo(null,null,data);
	}

	@Override
	public SourceInfo createSourceInfo(Object parent, String subform, Object data) {
		return sourceInfos.createSourceInfo(parent,subform,data);
	}

	@Override
	public SourceInfo getSourceInfo(Object data) {
		return sourceInfos.getSourceInfo(data);
	}

	@Override
	public boolean isAllowCheck() {
		// True only when built from SourceInfos, since that constructor leaves resultInfos null.
		return resultInfos==null;
	}

}
