/*
 * Carries the outcome of an operation: the record list, the form describing it, the head and
 * per-record infos, named attachments, and the exception of a failed result. Every member starts
 * non-null except form and exception. Attachments has no setter, so callers add to the instance
 * that is already there.
 */
package net.sf.ixririo.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.form.XMLForm;

/**
 * Records of a result with their form, infos and attachments, or the fault of a failed result.
 */
public class ResultData implements Serializable {

	private static final long serialVersionUID = 1L;

	private List data = new ArrayList();
	private XMLForm form;
	private ResultInfos resultInfos = new ResultInfos();
	private Attachments attachments = new Attachments();
	private XMLFormException exception;

	public List getData() {
		return data;
	}

	/**
	 * Replaces the list by reference, and a null leaves getData returning null.
	 */
	public void setData(List data) {
		this.data = data;
	}

	public XMLForm getForm() {
		return form;
	}

	public void setForm(XMLForm form) {
		this.form = form;
	}

	public ResultInfos getResultInfos() {
		return resultInfos;
	}

	public void setResultInfos(ResultInfos resultInfos) {
		this.resultInfos = resultInfos;
	}

	public Attachments getAttachments() {
		return attachments;
	}

	public XMLFormException getException() {
		return exception;
	}

	public void setException(XMLFormException exception) {
		this.exception = exception;
	}
}
