/*
 * Produces version 1 XML text for result data or a fault by delegating document building to
 * DataDom4jFormatV1 and serialising the document with asXML. The static helpers do the same for a
 * single bean or a list and rethrow any failure as an unchecked RuntimeException.
 */
package net.sf.ixririo.data.format.v1;

import java.util.List;

import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.data.DataFormat;
import net.sf.ixririo.data.DataFormatContext;
import net.sf.ixririo.data.ResultData;

public class DataXMLFormatV1 implements DataFormat<String>{

    private DataDom4jFormatV1 _dom4j;
    private String _result = null;
 
    public DataXMLFormatV1(ResultData data) {
        _dom4j = new DataDom4jFormatV1(data);        
    }

    public DataXMLFormatV1(XMLFormException data) {
        _dom4j = new DataDom4jFormatV1(data);        
    }

    /**
     * Each call rebuilds the document and keeps the latest text in _result.
     */
    public String format(DataFormatContext ctx) {
        _result = _dom4j.format(ctx).asXML();
        return _result;
    }
    
    public static String beanToXML(Object data) {
        try {
            return DataDom4jFormatV1.beanToDocument(data).asXML();
        }catch(Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    public static String listToXML(List data) {
        try {
            return DataDom4jFormatV1.listToDocument(data).asXML();
        }catch(Exception e) {
            throw new RuntimeException(e);
        }
    }
}
