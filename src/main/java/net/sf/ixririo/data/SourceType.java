package net.sf.ixririo.data;

/**
 * What a parsed source holds: form data, or a query whose values skip the value checks.
 */
public enum SourceType {
	FORM, QUERY
}
