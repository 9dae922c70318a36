/*
 * Holds validation state for one record: field errors, the subform it belongs to, its child
 * records and whether any descendant has an error. setError walks up the parentInfo chain to flag
 * ancestors, while createInvalidForm walks down the children list. A nested record therefore needs
 * both its parent link and its place in the parent's children to be reported. createInvalidForms
 * turns the erroneous records of a list into InvalidForm trees named by record id.
 */
package net.sf.ixririo.data.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.ixririo.data.InvalidField;
import net.sf.ixririo.data.InvalidForm;
import net.sf.ixririo.data.SourceInfo;
import net.sf.ixririo.data.Status;
import net.sf.ixririo.form.Form;

public class SourceInfoImpl implements SourceInfo {
	
	private static final long serialVersionUID = 986195887297726720L;
	
	private String id;
	//子表名称
	private String subform;
	
	private SourceInfoImpl parentInfo;
	
	private Form form;
	
	/**
	 * New infos start with status UNKNOWN at level 0.
	 */
	private Status status = Status.UNKNOWN;
	
	private Set fieldNames = new HashSet();
	
	private Set subformNames = new HashSet();
	
	private int level = 0;
	
	private Map<String,String> errors = new HashMap<String,String>();
	//子元素列表
	private List<SourceInfoImpl> children = new ArrayList<SourceInfoImpl>();
	//子元素是否有错误
	private boolean childrenError = false;
	
	@Override
	public Status getStatus() {
		return status;
	}
	@Override
	public void setStatus(Status status) {
		this.status = status;
	}
	@Override
	public String getId() {
		return id;
	}
	@Override
	public void setId(String id) {
		this.id = id;
	}
	@Override
	public int getLevel() {
		return level;
	}
	@Override
	public void setLevel(int level) {
		this.level = level;
	}
	
	@Override
	public void setError(String field,String error) {
		this.errors.put(field, error);
		//向上递归设置子元素错误
		for(SourceInfoImpl p = parentInfo;p!=null;p = p.parentInfo) {
			// An ancestor already flagged had its own ancestors flagged at that time, so the walk
			// can stop there.
			if(p.childrenError) {
				break;
			}
			p.childrenError = true;
		}
	}
	
	@Override
	public String getError(String field) {
		return errors.get(field);
	}
	
	@Override
	public Form getForm() {
		return form;
	}
	@Override
	public void setForm(Form form) {
		this.form = form;
	}
	@Override
	public Set<String> getFieldNames() {
		return fieldNames;
	}
	@Override
	public void setFieldNames(Set<String> fs) {
		this.fieldNames = fs;
	}
	
	@Override
	public Set<String> getSubformNames() {
		return subformNames;
	}
	@Override
	public void setSubformNames(Set<String> sf) {
		this.subformNames = sf;
	}
	
	@Override
	public boolean hasError() {
		return (errors.size()>0) || childrenError;
	}
	
	public SourceInfoImpl getParentInfo() {
		return parentInfo;
	}

	public void setParentInfo(SourceInfoImpl parentInfo) {
		this.parentInfo = parentInfo;
	}
	
	public String getSubform() {
		return subform;
	}

	public void setSubform(String subform) {
		this.subform = subform;
	}

	public List<SourceInfoImpl> getChildren() {
		return children;
	}

	public void setChildren(List<SourceInfoImpl> children) {
		this.children = children;
	}
	
	public Map<String, String> getErrors() {
		return errors;
	}
	
	/**
	 * Records without errors are left out, so the array can be shorter than the list or empty.
	 */
	public static InvalidForm[] createInvalidForms(final List<SourceInfoImpl> wraps) {
		List res = new ArrayList();	
		for (int i = 0; i < wraps.size(); i++) {
			SourceInfoImpl info = wraps.get(i);
			if(info.hasError()) {
				res.add(createInvalidForm(info));
			}
		}
		return (InvalidForm[])res.toArray(new InvalidForm[res.size()]);
	}
	
	/**
	 * Own errors become fields carrying their message; erroneous children are grouped by subform
	 * name into one field each, holding their forms built recursively. A subform field replaces an
	 * error field of the same name because both share one map, and field order follows HashMap
	 * iteration.
	 */
	private static InvalidForm createInvalidForm(SourceInfoImpl info) {
		Map res = new HashMap();
		Map<String,String> errors = info.getErrors();
		for(Iterator it = errors.keySet().iterator();it.hasNext();) {
			String k = (String)it.next();
			String v = errors.get(k);
			InvalidField field = new InvalidField(k);
			field.setError(v);
			res.put(k, field);
		}
		Map subforms = new HashMap();
		List<SourceInfoImpl> childs = info.getChildren();
		for(int i=0;i<childs.size();i++) {
			SourceInfoImpl child = childs.get(i);
			if(child.hasError()) {
				String subform = child.getSubform();
				List invalidForms = (List)subforms.get(subform);
				if(invalidForms==null) {
					invalidForms = new ArrayList(3);
					subforms.put(subform, invalidForms);
				}
				invalidForms.add(createInvalidForm(child));
			}
		}
		for(Iterator it = subforms.keySet().iterator();it.hasNext();) {
			String key = (String)it.next();
			List invalidForms = (List)subforms.get(key);
			InvalidField field = new InvalidField(key);
			field.setInvalidForms((InvalidForm[])invalidForms.toArray(
					new InvalidForm[invalidForms.size()]));
			res.put(key, field);
		}
		// The id is null when none was set.
		String id = info.getId();
		InvalidForm invalidForm = new InvalidForm(id);
		invalidForm.setInvalidFields((InvalidField[])res.values().toArray(new InvalidField[res.size()]));
		return invalidForm;
	}
}
