/*
 * Receives head values parsed from a JSON document and creates or looks up the SourceInfo of each
 * record, either top-level or under a parent and subform name. It also exposes a flag through
 * isAllowCheck.
 */
package net.sf.ixririo.data.impl;

import java.util.Map;

import net.sf.ixririo.data.SortField;
import net.sf.ixririo.data.SourceInfo;

public interface ParseDataSourceInfos {
	
	public void setVersion(String version);
	
	public void setFaultCode(String faultCode);
	
	public void setFaultString(String faultString);
	
	public void setFirstResult(int firstResult);
	
	public void setMaxResults(int maxResults);
	
	public void setTotalResults(int totalResults);
	
	public void setSortFields(SortField[] sortFields);
	
	public void setProperties(Map<String, String> properties);
	
	public void setSingle(boolean single);
	
	public SourceInfo createSourceInfo(Object data);
	
	public SourceInfo createSourceInfo(Object parent,String subform,Object data);
	
	public SourceInfo getSourceInfo(Object data);
	
	public boolean isAllowCheck();
}
