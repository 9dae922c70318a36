/*
 * A SourceInfo whose status and id live in a ResultInfo of the shared ResultInfos, created from
 * the record data on first access and reused afterwards. Errors, children and level stay in the
 * inherited fields.
 */
package net.sf.ixririo.data.impl;

import net.sf.ixririo.data.ResultInfo;
import net.sf.ixririo.data.ResultInfos;
import net.sf.ixririo.data.Status;

public class ResultSourceInfoImpl extends SourceInfoImpl {

	private ResultInfos resultInfos;
	
	private Object data;
	
	private ResultInfo resultInfo;
	
	public ResultSourceInfoImpl(ResultInfos resultInfos,Object data) {
		this.resultInfos = resultInfos;
		this.data = data;
	}
	@Override
	public Status getStatus() {
		return getInfo().getStatus();
	}
	@Override
	public void setStatus(Status status) {
		getInfo().setStatus(status);
	}
	@Override
	public String getId() {
		return getInfo().getId();
	}
	@Override
	public void setId(String id) {
		getInfo().setId(id);
	}
	
	private ResultInfo getInfo() {
		if(resultInfo!=null) {
			return resultInfo;
		}
		resultInfo = resultInfos.createResultInfo(data);
		return resultInfo;
	}
}
