package net.sf.ixririo.action;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.data.Attachments;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.data.ResultInfo;
import net.sf.ixririo.data.SortField;
import net.sf.ixririo.data.SourceData;
import net.sf.ixririo.data.SourceInfo;
import net.sf.ixririo.form.XMLForm;

/**
 * What an action sees: the source data it reads and the result data it fills.
 */
public interface ActionContext {

	public LocaleContext getLocaleContext();

	public SourceInfo getSourceInfo(Object data);

	public String[] getResultFields(String path);

	public ResultInfo createResultInfo(Object data);

	public XMLForm getSourceForm();

	public XMLForm getResultForm();

	public int getFirstResult();

	public int getMaxResults();

	public SortField[] getSortFields();

	public void setTotalResults(int total);

	/**
	 * Stored as the fault string of the result infos.
	 */
	public void setResultMessage(String message);

	public Attachments getAttachments();

	public void addAttachment(String name, Object attach);

	public SourceData getSourceData();

	public ResultData getResultData();
}
