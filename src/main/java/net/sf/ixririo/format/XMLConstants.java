/*
 * Namespace URIs, element names and fixed values for the XML form and query formats.
 * XmlQuerySource compares element local names against HEAD, FIRST_RESULT and MAX_RESULTS, so
 * changing those strings changes which incoming elements are recognised.
 */
package net.sf.ixririo.format;

public final class XMLConstants {
    
    public static final String SCHEMA_NS = "http://www.w3.org/2001/XMLSchema";
        
    public static final String XMLFORM_NS_PREFIX = "uxf";
    /**
     * Config, layout and data each get their own URN, all sharing the uxf prefix above.
     */
    public static final String XMLFORM_CONFIG_NS = "urn:xmlform:config:1.0";
    public static final String XMLFORM_FORMLAYOUT_NS = "urn:xmlform:form-layout:1.0";
    public static final String XMLFORM_DATA_NS = "urn:xmlform:data:1.0";
    public static final String XMLFORM_DATA = "xml-form-data";
    
    public static final String HEAD = "head";
    public static final String BODY = "body";
    public static final String DATA = "data";
    public static final String FORMS = "xml-forms";
    public static final String FORM = "form";
    public static final String INVALID_FORMS = "invalid-forms";
    public static final String INVALID_FORM = "invalid-form";
    public static final String INVALID_FIELD = "invalid-field";
    public static final String ID = "id";
    /**
     * Status is a single-letter name, unlike the spelled-out names around it, so documents must
     * use s.
     */
    public static final String STATUS = "s";
    public static final String NAME = "name";
    public static final String NIL = "nil";
    
    public static final String SUMMARY = "summary";
    
    /**
     * Read by XmlQuerySource as children of head; their text must parse as a plain integer.
     */
    public static final String FIRST_RESULT = "firstresult";
    public static final String MAX_RESULTS = "maxresults";
    public static final String TOTAL_RESULTS = "totalresults";
    
    public static final String VERSION = "version";
    public static final String VERSION_1_0 = "1.0";
    
    public static final String FAULT_CODE = "faultcode";
    public static final String FAULT_STRING = "faultstring";
}
