package net.sf.ixririo.config;

/**
 * A reference of a field; its arguments may take their value from another field.
 */
public class FieldReferenceDefinition extends ReferenceDefinition<FieldArgumentDefinition> {
}
