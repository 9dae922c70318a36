package net.sf.ixririo.config;

/**
 * A reference of a type; its arguments have literal values.
 */
public class TypeReferenceDefinition extends ReferenceDefinition<TypeArgumentDefinition> {
}
