/*
 * Lets formatters look up a ResultInfo per row whether source or result infos back it.
 */
package net.sf.ixririo.data.impl;

import net.sf.ixririo.data.ResultInfo;

public interface FormatDataResultInfos {
	
	public boolean isSingle();
	
	public boolean hasResultInfo();
	
	public ResultInfo getResultInfo(Object data);
}
