/*
 * Serializable bean that names a layout by id and name and ranks it by an int priority starting at
 * 0. The getters serve the LayoutDescriptor interface, and the setters fill it in.
 */
package net.sf.ixririo.formlayout.impl;

import java.io.Serializable;

import net.sf.ixririo.formlayout.LayoutDescriptor;

public class LayoutDescriptorImpl implements LayoutDescriptor, Serializable {
	private static final long serialVersionUID = 1L;

	private String _id;

	private String _name;

	private int _priority = 0;

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public int getPriority() {
		return _priority;
	}

	public void setPriority(int priority) {
		_priority = priority;
	}
}
