/*
 * Produces XML text for source data, result data or a form fault. Each constructor wraps its input
 * in a DataDom4jFormatV2, and format serialises that formatter's dom4j document with asXML,
 * keeping the text in _result. The static helpers do the same for a single bean or a list.
 */
package net.sf.ixririo.data.format.v2;

import java.util.List;

import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.data.DataFormat;
import net.sf.ixririo.data.DataFormatContext;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.data.SourceData;

public class DataXMLFormatV2 implements DataFormat<String> {
	
	private DataDom4jFormatV2 _dom4j;
	private String _result = null;
	
	public DataXMLFormatV2(SourceData data) {
		_dom4j = new DataDom4jFormatV2(data);
	}
	
	public DataXMLFormatV2(ResultData data) {
		_dom4j = new DataDom4jFormatV2(data);
	}
	
	public DataXMLFormatV2(XMLFormException data) {
		_dom4j = new DataDom4jFormatV2(data);
	}
	
	@Override
	public String format(DataFormatContext ctx) {
		_result = _dom4j.format(ctx).asXML();
		return _result;
	}
	
	public static String beanToXML(Object data) {
		try {
			return DataDom4jFormatV2.beanToDocument(data).asXML();
		}
		catch(Exception e) {
			// Any exception from building the document is rethrown unchecked, so callers declare
			// nothing.
			throw new RuntimeException(e);
		}
	}

	public static String listToXML(List data) {
		try {
			return DataDom4jFormatV2.listToDocument(data).asXML();
		}
		catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
}
