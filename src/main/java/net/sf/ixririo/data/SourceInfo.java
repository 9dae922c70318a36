package net.sf.ixririo.data;

import java.io.Serializable;
import java.util.Set;

import net.sf.ixririo.form.Form;

/**
 * Per-record info of a parsed source: id, status, level, form, names read and field errors.
 */
public interface SourceInfo extends Serializable {

	public Status getStatus();

	public void setStatus(Status status);

	public String getId();

	public void setId(String id);

	public int getLevel();

	public void setLevel(int level);

	public void setError(String field, String error);

	public String getError(String field);

	public Form getForm();

	public void setForm(Form form);

	public Set<String> getFieldNames();

	public void setFieldNames(Set<String> fieldNames);

	public Set<String> getSubformNames();

	public void setSubformNames(Set<String> subformNames);

	public boolean hasError();
}
