package net.sf.ixririo.data.format.v1;

import java.io.StringReader;
import java.util.List;

import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.data.DataFormat;
import net.sf.ixririo.data.DataFormatContext;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.util.FormUtils;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The document format
 */
public class DataDocumentFormatV1 implements DataFormat<Document> {
	/**
	 * All formatting is delegated to the dom4j formatter. Its result is serialized to XML text and
	 * reparsed into a W3C DOM Document.
	 */
	private DataDom4jFormatV1 _dom4j;

	private Document _document;

	public DataDocumentFormatV1(ResultData data) {
		_dom4j = new DataDom4jFormatV1(data);
	}

	public DataDocumentFormatV1(XMLFormException data) {
		_dom4j = new DataDom4jFormatV1(data);
	}

	/**
	 * @see net.sf.ixririo.data.DataFormat#format(net.sf.ixririo.data.DataFormatContext)
	 */
	@Override
	public Document format(DataFormatContext ctx) {
		try {
			_document = FormUtils.parseDocument(new InputSource(new StringReader(
					_dom4j.format(ctx).asXML())));
			return _document;
		} catch (Exception e) {
			// Parse and format failures are rethrown unchecked to fit the DataFormat signature.
			throw new RuntimeException(e);
		}
	}

	/**
	 * convert the input as form list result.
	 *
	 * @param data the input data
	 * @return document
	 */
	public static Document beanToDocument(Object data) {
		// This uses the same text round trip as format, so the returned Document is independent of
		// the dom4j tree.
		try {
			return FormUtils.parseDocument(new InputSource(new StringReader(
					DataDom4jFormatV1.beanToDocument(data).asXML())));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * convert the input as form list result.
	 *
	 * @param data the input data
	 * @return document
	 */
	public static Document listToDocument(List data) {
		try {
			return FormUtils.parseDocument(new InputSource(new StringReader(
					DataDom4jFormatV1.listToDocument(data).asXML())));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
