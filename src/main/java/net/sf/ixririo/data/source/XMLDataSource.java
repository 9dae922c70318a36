/*
 * Parses an XML string into SourceData for the form in the parse context. A SAXReader reads the
 * text with external entities and external DTD loading turned off. The root's version attribute,
 * "2.0" when absent, is checked against the form and then picks V2 for "2.0" and V1 for any other
 * value. XML errors become a DataSourceException with no invalid forms.
 */
package net.sf.ixririo.data.source;

import java.io.StringReader;

import net.sf.ixririo.data.DataSource;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.InvalidForm;
import net.sf.ixririo.data.SourceData;
import net.sf.ixririo.data.SourceParseContext;
import net.sf.ixririo.data.impl.VersionHelper;
import net.sf.ixririo.data.source.v1.XMLDataSourceV1;
import net.sf.ixririo.data.source.v2.XMLDataSourceV2;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class XMLDataSource implements DataSource<SourceData>{
	
	private String _xmlString = null;
	public XMLDataSource(String xmlString){
		_xmlString = xmlString;
	}

	@Override
	public SourceData parse(SourceParseContext parseContext) throws DataSourceException {
		try {
			return parseDocument(parseContext);
		} catch (DocumentException e) {
			// Syntax errors carry no field-level errors, hence the empty InvalidForm array.
			throw new DataSourceException(e, new InvalidForm[]{});
		}
	}
	
	private SourceData parseDocument(SourceParseContext parseContext) throws DataSourceException, DocumentException {
		Document doc = parseXml(_xmlString);
		Element root = doc.getRootElement();
		String version = root.attributeValue("version", "2.0");
		// The version is checked before a handler is built, so both branches see only versions the
		// form accepts.
		VersionHelper.checkRequestVersion(parseContext.getForm(), version);
		if("2.0".equals(version)){
			XMLDataSourceV2 v2 = new XMLDataSourceV2(doc);
			return v2.parse(parseContext);
		}else{
			XMLDataSourceV1 v1 = new XMLDataSourceV1(doc);
			return v1.parse(parseContext);
		}
	}
	
	// Parses the text without resolving external entities or DTDs
	private static Document parseXml(String xmlString) throws DocumentException {
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// A parser that refuses one of the features fails the parse instead of reading with it
			// on.
			throw new DocumentException(e.getMessage(), e);
		}
		return reader.read(new StringReader(xmlString));
	}
}
