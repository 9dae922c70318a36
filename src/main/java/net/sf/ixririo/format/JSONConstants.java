/*
 * Key names and media types used when reading or writing forms and queries as JSON. The groups
 * cover form structure, attachments, query conditions and sorting, paging, version and fault
 * reporting.
 */
package net.sf.ixririo.format;

public final class JSONConstants {
    
    public static final String NAME = "name";
    
    //XMLFORM
    public static final String FORM = "form";
    public static final String HEAD = "head";
    public static final String BODY = "body";
    public static final String BODY_TYPE = "bodytype";
    public static final String DATA = "data";
    public static final String SUMMARY = "summary";
    public static final String TYPES = "types";
    public static final String LABELS = "labels";
    public static final String FORMS = "forms";
    public static final String FIELDS = "fields";
    /**
     * These two keys carry an @ prefix, setting them apart from the plain child keys such as
     * fields or data.
     */
    public static final String ATTR_ID = "@id";
    public static final String ATTR_STATUS = "@status";
    public static final String ATTACHMENTS = "attachments";
    /**
     * Attachment keys are spelled xmlform and xmlformlayout, not attachment_form, so lookups must
     * use the constant values.
     */
    public static final String ATTACHMENT_FORM = "xmlform";
    public static final String ATTACHMENT_FORMLAYOUT = "xmlformlayout";
    public static final String COMPACT = "compact";
    public static final String FLAT = "flat";
    
    //Query
    public static final String QUERY = "query";
    public static final String INVALID_FORM = "invalidform";
    
    public static final String CONDITION = "condition";
    public static final String CONDITIONS = "conditions";
    public static final String OPERATOR = "operator";
    public static final String VALUE = "value";
    public static final String VALUES = "values";
    
    public static final String SORTFIELDS = "sortfields";
    public static final String FIELD = "field";
    public static final String ASC = "asc";
    
    /**
     * Paging key strings match the XMLConstants and MapConstants spellings, so the same head
     * values carry across all three formats.
     */
    public static final String FIRST_RESULT = "firstresult";
    public static final String MAX_RESULTS = "maxresults";
    
    public static final String TOTAL_RESULTS = "totalresults";
    
    public static final String VERSION = "version";
    public static final String VERSION_1_0 = "1.0";
    
    public static final String FAULT_CODE = "faultcode";
    public static final String FAULT_STRING = "faultstring";
    
    /**
     * One media type per JSON layout: full, compact and flat forms, plus queries.
     */
    public static final String MIME_JSON = "application/xmlform+json";
    public static final String MIME_COMPACT = "application/xmlform-compact+json";
    public static final String MIME_FLAT = "application/xmlform-flat+json";
    public static final String MIME_QUERY = "application/xmlform-query+json";
}
