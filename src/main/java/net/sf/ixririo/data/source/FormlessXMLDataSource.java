/*
 * Turns an XML string into SourceData without a form. The text is read by a SAXReader with
 * external entities and external DTD loading turned off. The root element's version attribute,
 * "2.0" when absent, chooses the handler: "1.0" goes to V1 and every other value to V2. The
 * instance method keeps the context and reports XML errors as DataSourceException; the static
 * methods take a class instead and report them as IllegalArgumentException.
 */
package net.sf.ixririo.data.source;

import java.io.StringReader;
import java.util.HashMap;

import net.sf.ixririo.data.DataSource;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.InvalidForm;
import net.sf.ixririo.data.SourceData;
import net.sf.ixririo.data.SourceParseContext;
import net.sf.ixririo.data.source.v1.FormlessXMLDataSourceV1;
import net.sf.ixririo.data.source.v2.FormlessXMLDataSourceV2;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Source from an XML string without a Form instance.
 */
public class FormlessXMLDataSource implements DataSource<SourceData>{
	String _xmlString = null;
	public FormlessXMLDataSource(String xmlString){
		_xmlString = xmlString;
	}

	@Override
	public SourceData parse(SourceParseContext parseContext) throws DataSourceException {
		try {
			return parseDocument(parseContext);
		} catch (DocumentException e) {
			// A syntax error has no field-level errors to report, so it is wrapped with an empty
			// InvalidForm array.
			throw new DataSourceException(e, new InvalidForm[]{});
		}
	}
	
	private SourceData parseDocument(SourceParseContext parseContext) throws DataSourceException, DocumentException {
		Document doc = parseXml(_xmlString);
		Element root = doc.getRootElement();
		// Missing attribute counts as "2.0": <data version="1.0"> selects V1, while <data> or
		// <data version="3.0"> selects V2.
		String version = root.attributeValue("version", "2.0");
		if("1.0".equals(version)){
			FormlessXMLDataSourceV1 v1 = new FormlessXMLDataSourceV1(doc);
			return v1.parse(parseContext);
		}else{
			FormlessXMLDataSourceV2 v2 = new FormlessXMLDataSourceV2(doc);
			return v2.parse(parseContext);
		}
	}
	
	public static SourceData parse(String xmlString){
		// Without a class the result uses HashMap.
		return parse(HashMap.class, xmlString);
	}
	
	
	public static SourceData parse(Class cls, String xmlString){
		try {
			Document doc = parseXml(xmlString);
			Element root = doc.getRootElement();
			String version = root.attributeValue("version", "2.0");
			if("1.0".equals(version)){
				return FormlessXMLDataSourceV1.parse(cls, doc);
			}
			return FormlessXMLDataSourceV2.parse(cls, doc);
		} catch (DocumentException e) {
			// These signatures declare no checked exception, so XML errors become unchecked; only
			// the message is carried over, not the cause.
			throw new IllegalArgumentException(e.getLocalizedMessage());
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
			// If the parser rejects one of the features, parsing stops with an error instead of
			// reading with that feature left on.
			throw new DocumentException(e.getMessage(), e);
		}
		return reader.read(new StringReader(xmlString));
	}
	
}
