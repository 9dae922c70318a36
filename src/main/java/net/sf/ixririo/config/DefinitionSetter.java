package net.sf.ixririo.config;

/**
 * A hook that adjusts definitions while forms are read from XML or annotated classes. For one
 * form, every setter's preSetForm runs first, then setField for the fields, setSubform for the
 * subforms, and last postSetForm. Only fields and subforms that match a field of the form class
 * are passed.
 */
public interface DefinitionSetter {
	public void preSetForm(SetFormSource source, FormDefinition form);

	public void setField(SetFieldSource source, FieldDefinition field);

	public void setSubform(SetFieldSource source, SubformDefinition subform);

	public void postSetForm(SetFormSource source, FormDefinition form);
}
