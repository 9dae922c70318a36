/*
 * Shared key names and values for the version 2 formats: "@"-prefixed attribute keys, the paging
 * keys, and "_"-prefixed version and fault keys. VERSION_2_0 is the "version" value written into
 * the error and key/value documents built by DataJSONFormatV2.
 */
package net.sf.ixririo.data.format.v2;

public final class MapConstants {
	
	public static final String ATTR_ID = "@id";
	public static final String ATTR_STATUS = "@status";
	
	public static final String SORTFIELDS = "_sortfields";
	
	/**
	 * 开始记录数
	 */
	public static final String FIRST_RESULT = "firstresult";
	/**
	 * 返回最大记录数
	 */
	public static final String MAX_RESULTS = "maxresults";
	/**
	 * 总记录数
	 */
	public static final String TOTAL_RESULTS = "totalresults";
	/**
	 * 版本号
	 */
	public static final String VERSION = "_version";
	/**
	 *版本号2.0 
	 */
	public static final String VERSION_2_0 = "2.0";
	/**
	 * 错误代码
	 */
	public static final String FAULT_CODE = "_faultcode";
	/**
	 * 错误信息
	 */
	public static final String FAULT_STRING = "_faultstring";
}
