/*
 * Exposes the Java class that serves as a source.
 */
package net.sf.ixririo.config;

public interface SetFormSource {

	public Class getSourceClass();
}
