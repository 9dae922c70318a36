/*
 * Summarises one form layout by id, display name and an integer priority.
 */
package net.sf.ixririo.formlayout;

public interface LayoutDescriptor {
	String getId();

	String getName();

	int getPriority();
}
