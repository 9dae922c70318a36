/*
 * Key names for a map form of the same data; id, status, sort fields, version and fault keys carry
 * an @ prefix, while the paging counts stay plain.
 */
package net.sf.ixririo.format;

public final class MapConstants {
    public static final String ATTR_ID = "@id";
    public static final String ATTR_STATUS = "@status";
    public static final String SORTFIELDS = "@sortfields";
    
    public static final String FIRST_RESULT = "firstresult";
    public static final String MAX_RESULTS = "maxresults";
    public static final String TOTAL_RESULTS = "totalresults";
    
    public static final String VERSION = "@version";
    public static final String VERSION_1_0 = "1.0";
    
    public static final String FAULT_CODE = "@faultcode";
    public static final String FAULT_STRING = "@faultstring";
}
