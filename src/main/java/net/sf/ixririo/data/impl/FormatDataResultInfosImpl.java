/*
 * Backed by either SourceInfos or ResultInfos, chosen by the constructor used, and the other stays
 * null. A source-backed instance is never single. Its per-object lookups wrap the SourceInfo in an
 * anonymous ResultInfo that reads and writes straight through to it.
 */
package net.sf.ixririo.data.impl;

import net.sf.ixririo.data.ResultInfo;
import net.sf.ixririo.data.ResultInfos;
import net.sf.ixririo.data.SourceInfo;
import net.sf.ixririo.data.SourceInfos;
import net.sf.ixririo.data.Status;

public class FormatDataResultInfosImpl implements FormatDataResultInfos {
	
	private SourceInfos sourceInfos;
	private ResultInfos resultInfos;
	
	
	public FormatDataResultInfosImpl(SourceInfos sourceInfos) {
		this.sourceInfos = sourceInfos;
	}
	
	public FormatDataResultInfosImpl(ResultInfos resultInfos) {
		this.resultInfos = resultInfos;
	}
	
	@Override
	public boolean isSingle() {
		return sourceInfos != null ? false : resultInfos.isSingle();
	}
	
	@Override
	public boolean hasResultInfo() {
		return sourceInfos != null ? sourceInfos.hasSourceInfo() : resultInfos.hasResultInfo();
	}
	
	@Override
	public ResultInfo getResultInfo(Object data) {
		if (resultInfos != null) {
			return resultInfos.getResultInfo(data);
		}
		
		
		// Null when the object has no source info; otherwise setId and setStatus on the wrapper
		// change the underlying source info.
		SourceInfo info = sourceInfos.getSourceInfo(data);
		if (info == null) {
			return null;
		}
		
		return new ResultInfo() {
			@Override
			public String getId() {
				return info.getId();
			}
			
			@Override
			public void setId(String id) {
				info.setId(id);
			}
			
			@Override
			public Status getStatus() {
				return info.getStatus();
			}
			@Override
			public void setStatus(Status status) {
				info.setStatus(status);
			}
		};
	}
}
