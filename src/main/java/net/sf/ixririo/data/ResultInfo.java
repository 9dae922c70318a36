package net.sf.ixririo.data;

/**
 * Id and status of one result record.
 */
public interface ResultInfo {

	public String getId();

	public void setId(String id);

	public Status getStatus();

	public void setStatus(Status status);
}
