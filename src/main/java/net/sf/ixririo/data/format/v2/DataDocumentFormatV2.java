/*
 * Produces the same XML as DataDom4jFormatV2, but as a W3C DOM Document. Each method builds the
 * dom4j tree, serializes it with asXML and parses that text again through FormUtils.parseDocument.
 * Any failure along the way is rethrown wrapped in a RuntimeException.
 */
package net.sf.ixririo.data.format.v2;

import java.io.StringReader;
import java.util.List;

import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.data.DataFormat;
import net.sf.ixririo.data.DataFormatContext;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.util.FormUtils;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class DataDocumentFormatV2 implements DataFormat<Document>
{
   private DataDom4jFormatV2 _dom4j;
   private Document _document;
   
   public DataDocumentFormatV2(ResultData data)
   {
      _dom4j = new DataDom4jFormatV2(data);
   }
   
   public DataDocumentFormatV2(XMLFormException data)
   {
      _dom4j = new DataDom4jFormatV2(data);
   }
   
   public Document format(DataFormatContext ctx)
   {
      try
      {
         // The dom4j formatter is created once per instance, so each format call rebuilds its tree
         // from scratch. The parsed result is also kept in _document, replacing the one from any
         // earlier call.
         _document = FormUtils.parseDocument(new InputSource(new StringReader(_dom4j.format(ctx).asXML())));
         return _document;
      }
      catch(Exception e)
      {
         throw new RuntimeException(e);
      }
   }

   
   public static Document beanToDocument(Object data)
   {
      try
      {
         return FormUtils.parseDocument(new InputSource(new StringReader(DataDom4jFormatV2.beanToDocument(data).asXML())));
      }
      catch(Exception e)
      {
         throw new RuntimeException(e);
      }
   }
   
   public static Document listToDocument(List data)
   {
      try
      {
         return FormUtils.parseDocument(new InputSource(new StringReader(DataDom4jFormatV2.listToDocument(data).asXML())));
      }
      catch(Exception e)
      {
         throw new RuntimeException(e);
      }
   }
   
   


}
