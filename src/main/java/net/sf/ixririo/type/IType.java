/*
 * Declares what each value type supplies: conversion between text and objects, its facet map and
 * facet descriptions, and checks of definitions and values. The default methods fill in
 * placeholder facet and context objects, so callers can leave them out.
 */
package net.sf.ixririo.type;

import java.util.Locale;
import java.util.Map;

import net.sf.ixririo.config.TypeDefinition;
import net.sf.ixririo.type.impl.NullTypeContextImpl;
import net.sf.ixririo.type.impl.NullTypeFacetImpl;
import net.sf.ixririo.util.ErrorValuePair;

public interface IType {

	/**
	 * Is null, so comparing a check's result with it is a plain null test.
	 */
	public static final String NO_ERROR = null;

	String getName();

	String getJavaTypeName();

	/**
	 * Creates a new NullTypeFacetImpl on every call, then uses the two-argument form.
	 */
	default Object stringToObject(String value) {
		return stringToObject(new NullTypeFacetImpl(), value);
	}

	Object stringToObject(TypeFacet typeFacet, String value);

	default String objectToString(Object value) {
		return objectToString(new NullTypeFacetImpl(), value);
	}

	String objectToString(TypeFacet typeFacet, Object value);

	Map<String, String> getFacets();

	String getFacetDesc(TypeFacet typeFacet, String facet, String value);

	String checkDefinition(TypeContext typeContext, TypeDefinition typeDefine);

	String checkValue(TypeContext typeContext, TypeFacet typeFacet, Object value);

	default ErrorValuePair parseValue(String value) {
		return parseValue(new NullTypeContextImpl(), new NullTypeFacetImpl(), value);
	}

	/**
	 * Same as parseValue(String), except that the locale is passed into the placeholder context.
	 */
	default ErrorValuePair parseValue(Locale locale, String value) {
		return parseValue(new NullTypeContextImpl(locale), new NullTypeFacetImpl(), value);
	}

	ErrorValuePair parseValue(TypeContext typeContext, TypeFacet typeFacet, String value);
}
