package net.sf.ixririo.config;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.validation.SchemaFactory;

import net.sf.ixririo.impl.DefaultBaseTypeProvider;
import net.sf.ixririo.type.StringType;
import net.sf.ixririo.util.FormUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reads form and type definitions from config XML, annotated classes and shorthand field lists.
 */
public class ConfigurationFactory {
	static final String XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";

	private FactoryProperty factoryProperty = new FactoryProperty(new DefaultBaseTypeProvider(),
			new ArrayList<DefinitionSetter>());

	public FactoryProperty getFactoryProperty() {
		return factoryProperty;
	}

	public void setFactoryProperty(FactoryProperty factoryProperty) {
		this.factoryProperty = factoryProperty;
	}

	/**
	 * A namespace-aware builder that validates against the XSD classpath resource. The schema is
	 * loaded from its URL, so its includes resolve, also inside a jar. Validation errors are thrown,
	 * not printed.
	 */
	public static DocumentBuilder newDocumentBuilder(String xsdResource) throws Exception {
		URL url = ConfigurationFactory.class.getResource(xsdResource);
		if (url == null)
			throw new IllegalStateException("XSD not found: " + xsdResource);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setCoalescing(true);
		factory.setIgnoringComments(true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		factory.setSchema(SchemaFactory.newInstance(XML_SCHEMA).newSchema(url));

		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(new ErrorHandler() {
			public void warning(SAXParseException e) {
			}

			public void error(SAXParseException e) throws SAXException {
				throw e;
			}

			public void fatalError(SAXParseException e) throws SAXException {
				throw e;
			}
		});
		return builder;
	}

	/**
	 * Reads one config document whose root holds type and form elements, in any order. Inline
	 * field types ("form.field") land in the same types map as the top-level types. Failures are
	 * plain exceptions.
	 */
	public ConfigParseResult parseConfig(InputSource inputSource) throws Exception {
		if (inputSource.getByteStream() == null && inputSource.getCharacterStream() == null
				&& inputSource.getSystemId() == null)
			throw new IOException("resource not found");

		Map forms = new HashMap();
		Map types = new HashMap();
		// FormFactory's builder (the form XSD includes the type XSD), under its lock, since a
		// DocumentBuilder is not thread-safe.
		synchronized (FormFactory.documentBuilder) {
			Document doc = FormFactory.documentBuilder.parse(inputSource);

			for (Node node = doc.getDocumentElement().getFirstChild(); node != null; node = node.getNextSibling()) {
				if (Node.ELEMENT_NODE != node.getNodeType())
					continue;
				Element elem = (Element) node;
				if ("type".equals(node.getNodeName())) {
					String base = elem.getAttribute("base");
					TypeFactory.parseTypeDefinition(factoryProperty.getBaseTypeProvider(), types,
							base.length() == 0 ? StringType.NAME : base, elem.getAttribute("name"), elem);
				}
				else if ("form".equals(node.getNodeName())) {
					FormDefinition form = FormFactory.parseForm(factoryProperty, types, elem);
					forms.put(form.getName(), form);
				}
			}
		}
		ConfigParseResult result = new ConfigParseResult();
		result.setForms(forms);
		result.setTypes(types);
		return result;
	}

	/**
	 * The forms of these classes and of every subform class they reach, plus their types.
	 */
	public ConfigParseResult parseAnnotatedClasses(Class[] classes) {
		return net.sf.ixririo.config.annotation.FormFactory.parseClasses(factoryProperty, classes);
	}

	/**
	 * Fields from a comma-separated list of "name" or "name:type" entries, e.g.
	 * "id:int, name, price:decimal"; the type defaults to string. Blanks around entries are
	 * ignored. Fields keep the list order.
	 */
	public Map<String, FieldDefinition> parseShorthandFields(String expression) {
		Map<String, FieldDefinition> fields = new LinkedHashMap<String, FieldDefinition>();
		String[] entries = FormUtils.escapeSplitString(expression, ',');
		for (int i = 0; i < entries.length; i++) {
			String entry = entries[i];
			int idx = entry.indexOf(':');
			String name = (idx < 0 ? entry : entry.substring(0, idx)).trim();
			String type = idx < 0 ? StringType.NAME : entry.substring(idx + 1).trim();
			if (name.length() == 0 || type.length() == 0)
				throw new IllegalArgumentException("Bad shorthand field \"" + entry + "\" in: " + expression);
			FieldDefinition field = new FieldDefinition();
			field.setName(name);
			field.setType(type);
			fields.put(name, field);
		}
		return fields;
	}
}
