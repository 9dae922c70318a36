package net.sf.ixririo.data;

/**
 * Record status; the names are written on the wire as they are.
 */
public enum Status {
	UNKNOWN, PRIMITIVE, NEW, MODIFIED, REMOVED
}
