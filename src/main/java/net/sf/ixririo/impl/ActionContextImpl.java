/*
 * Holds the state of one action: its locale, its source and result forms, and its source and
 * result data. The paging, sorting, total, message and attachment methods forward to the source or
 * result data. setSourceData must be called before the paging and sort getters, and setResultData
 * before the total, message and attachment methods, or those methods dereference a null field.
 */
package net.sf.ixririo.impl;

import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.action.ActionContext;
import net.sf.ixririo.data.Attachments;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.data.ResultInfo;
import net.sf.ixririo.data.SortField;
import net.sf.ixririo.data.SourceData;
import net.sf.ixririo.data.SourceInfo;
import net.sf.ixririo.form.XMLForm;

public class ActionContextImpl implements ActionContext {

	private LocaleContext _localeContext;

	private XMLForm _sourceXmlform;

	private XMLForm _resultXmlform;

	private Map _attachs = new HashMap(2);

	private SourceData _sourceData;

	private ResultData _resultData;

	public LocaleContext getLocaleContext() {
		return _localeContext;
	}

	public void setLocaleContext(LocaleContext localeContext) {
		_localeContext = localeContext;
	}

	/**
	 * The lookup is passed to the source infos of the current source data.
	 */
	public SourceInfo getSourceInfo(Object data) {
		return _sourceData.getSourceInfos().getSourceInfo(data);
	}

	public String[] getResultFields(String path) {
		return null;
	}

	/**
	 * A new result info is created through the result data's infos.
	 */
	public ResultInfo createResultInfo(Object data) {
		return _resultData.getResultInfos().createResultInfo(data);
	}

	public XMLForm getSourceForm() {
		return _sourceXmlform;
	}

	public void setSourceForm(XMLForm xmlform) {
		_sourceXmlform = xmlform;
	}

	public XMLForm getResultForm() {
		return _resultXmlform;
	}

	public void setResultForm(XMLForm xmlform) {
		_resultXmlform = xmlform;
	}

	/**
	 * The first-result, max-results and sort values all come from the source infos.
	 */
	public int getFirstResult() {
		return _sourceData.getSourceInfos().getFirstResult();
	}

	public int getMaxResults() {
		return _sourceData.getSourceInfos().getMaxResults();
	}

	public SortField[] getSortFields() {
		return _sourceData.getSourceInfos().getSortFields();
	}

	public void setTotalResults(int total) {
		_resultData.getResultInfos().setTotalResults(total);
	}

	/**
	 * The message is stored as the fault string of the result infos.
	 */
	public void setResultMessage(String message) {
		_resultData.getResultInfos().setFaultString(message);
	}

	/**
	 * Attachments live in the result data, so replacing the result data also replaces them.
	 */
	public Attachments getAttachments() {
		return _resultData.getAttachments();
	}

	public void addAttachment(String name, Object attach) {
		_resultData.getAttachments().addAttachment(name, attach);
	}

	public SourceData getSourceData() {
		return _sourceData;
	}

	public void setSourceData(SourceData sourceData) {
		_sourceData = sourceData;
	}

	public ResultData getResultData() {
		return _resultData;
	}

	public void setResultData(ResultData resultData) {
		_resultData = resultData;
	}

}
