package net.sf.ixririo.config.impl;

import java.lang.reflect.Field;

import net.sf.ixririo.config.FormDefinition;
import net.sf.ixririo.config.SetFieldSource;
import net.sf.ixririo.config.SetFormSource;

/**
 * One instance is reused for a whole form, so the source field is valid only during the setter
 * call it is passed to.
 */
public class FieldDefinitionSourceImpl implements SetFieldSource, SetFormSource {
	private Class sourceClass;

	private Field sourceField;

	private FormDefinition formDefinition;

	public Class getSourceClass() {
		return sourceClass;
	}

	public void setSourceClass(Class sourceClass) {
		this.sourceClass = sourceClass;
	}

	public Field getSourceField() {
		return sourceField;
	}

	public void setSourceField(Field sourceField) {
		this.sourceField = sourceField;
	}

	public FormDefinition getFormDefinition() {
		return formDefinition;
	}

	public void setFormDefinition(FormDefinition formDefinition) {
		this.formDefinition = formDefinition;
	}
}
