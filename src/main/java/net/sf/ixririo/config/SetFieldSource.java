/*
 * Gives access to a source class, one of its reflected fields, and a form.
 */
package net.sf.ixririo.config;

import java.lang.reflect.Field;

public interface SetFieldSource {

	public Class getSourceClass();
	
	public Field getSourceField();
	
	public FormDefinition getFormDefinition();
}
