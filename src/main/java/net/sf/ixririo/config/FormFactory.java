/*
 * Turns an XML form configuration document into FormDefinition objects keyed by form name. One
 * DocumentBuilder is built from the bundled schema when the class loads and shared by all callers,
 * with each parse synchronized on it. parseDocument walks the root's form elements, and parseForm
 * fills each definition from its attributes and child elements through the private parse helpers,
 * TypeFactory and FormUtils. Inline field types go into a types map that all forms of one document
 * share. Once a form is fully read, applyFormSetter runs every configured DefinitionSetter over it
 * in four passes: preSetForm, then fields, then subforms, then postSetForm.
 */
package net.sf.ixririo.config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import net.sf.ixririo.config.impl.FieldDefinitionSourceImpl;
import net.sf.ixririo.type.BaseTypeProvider;
import net.sf.ixririo.type.StringType;
import net.sf.ixririo.util.FormUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FormFactory {
	static private Logger logger = LoggerFactory.getLogger(FormFactory.class);
	static DocumentBuilder documentBuilder = null;
	static private String XSD_FILE = "/META-INF/xmlform-form-1.0.xsd";

	static String SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
	static String XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
	static String SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";

	static {
		// If the builder cannot be created, the IllegalStateException escapes the static
		// initializer, so the class fails to initialize and no parse can be attempted.
		try {
			documentBuilder = ConfigurationFactory.newDocumentBuilder(XSD_FILE);
		}
		catch (Exception e) {
			throw new IllegalStateException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Returns form name to FormDefinition. The lock is needed because a DocumentBuilder is not
	 * guaranteed to be thread-safe; it also covers building the definitions, so concurrent callers
	 * are serialized. Any failure, including schema validation errors, is rethrown as a plain
	 * Exception with the original as cause.
	 */
	static Map parseForm(FactoryProperty factoryProperty, InputSource inputSource) throws Exception {
		try {
			synchronized (documentBuilder) {
				return parseDocument(factoryProperty, documentBuilder.parse(inputSource));
			}
		}
		catch (Exception e) {
			throw new Exception(e);
		}
	}

	private static Map parseDocument(FactoryProperty factoryProperty, Document doc) throws Exception {
		// Only direct children of the root named form are read. A later form with the same name
		// replaces the earlier one.
		Map forms = new HashMap();
		// Fresh for each document, so an inline type registered by one form is visible to later
		// forms of the same document but never across documents.
		Map types = new HashMap();
		Element root = doc.getDocumentElement();

		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (Node.ELEMENT_NODE == node.getNodeType() && "form".equals(node.getNodeName())) {
				FormDefinition form = parseForm(factoryProperty, types, (Element) node);
				forms.put(form.getName(), form);
			}
		}
		return forms;
	}

	/**
	 * Reads the form's attributes, then dispatches each child element by tag name. Unknown tags
	 * are ignored. For caption, severity and uniques the last element wins, fields and subforms
	 * replace entries with the same name, and import-field entries are appended in document order.
	 */
	static FormDefinition parseForm(FactoryProperty factoryProperty, Map types, Element elem) throws Exception {
		BaseTypeProvider baseTypeProvider = factoryProperty.getBaseTypeProvider();
		Element childElem;
		Node node = null;

		FormDefinition form = new FormDefinition();
		form.setName(elem.getAttribute("name"));
		// The check ignores case, so "XmlFormUser" becomes "xmlformuser" and is rejected. An
		// absent name gives "", which passes.
		if (form.getName().toLowerCase().startsWith("xmlform"))
			throw new Exception("NOT allow form name: " + form.getName());

		// Missing and empty attributes both become null here, so later code can test these values
		// against null alone.
		form.setBase(emptyToNull(elem.getAttribute("base")));
		form.setFormClass(emptyToNull(elem.getAttribute("class")));
		form.setRemovable(emptyToNull(elem.getAttribute("removable")));

		Map fields = form.getFields();
		Map subforms = form.getSubforms();
		FieldDefinition fd;
		SubformDefinition sf;

		for (node = elem.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (Node.ELEMENT_NODE != node.getNodeType())
				continue;
			childElem = (Element) node;

			if ("field".equals(node.getNodeName())) {
				fd = parseField(baseTypeProvider, types, form.getName(), (Element) node);
				fields.put(fd.getName(), fd);
			}
			else if ("caption".equals(node.getNodeName())) {
				form.setCaption(FormUtils.parseI18NTexts(childElem));
			}
			else if ("severity".equals(node.getNodeName())) {
				form.setSeverity(TypeFactory.parseSeverity(childElem));
			}
			else if ("subform".equals(node.getNodeName())) {
				sf = parseSubForm((Element) node);
				subforms.put(sf.getName(), sf);
			}
			else if ("metas".equals(node.getNodeName())) {
				parseMetas(form.getMetas(), (Element) node);
			}
			else if ("flags".equals(node.getNodeName())) {
				parseFlags(form.getFlags(), (Element) node);
			}
			else if ("uniques".equals(node.getNodeName())) {
				form.setUniques(parseUnique((Element) node));
			}
			else if ("import-field".equals(node.getNodeName())) {
				form.getImportFields().add(parseImportField((Element) node));
			}
		}
		// Runs only after every child element is read, so setters see the complete form.
		applyFormSetter(factoryProperty, form);
		return form;
	}

	private static void applyFormSetter(FactoryProperty factoryProperty, FormDefinition form) throws Exception {
		// A form mapped to HashMap, or with a base and no class, has no Java fields to match, so
		// the setters are skipped.
		if (form.getFormClass() == null || "java.util.HashMap".equals(form.getFormClass()))
			return;

		// When no setters are configured, the method returns before the form class is loaded.
		List<DefinitionSetter> setters = factoryProperty.getDefinitionSetters();
		if (setters.size() == 0)
			return;

		// An unknown class name makes Class.forName throw, and the failure propagates out of
		// parseForm.
		Class clazz = Class.forName(form.getFormClass());
		// getFields returns only public fields, including inherited ones, so non-public Java
		// fields never match a definition.
		Field[] fields = clazz.getFields();
		Map<String, Field> fieldMap = new HashMap<String, Field>();
		for (int i = 0; i < fields.length; i++)
			fieldMap.put(fields[i].getName(), fields[i]);

		// One source object is reused for every call. Its source field is replaced before each
		// setField or setSubform call, so it is only meaningful during that call.
		FieldDefinitionSourceImpl sourceImpl = new FieldDefinitionSourceImpl();
		sourceImpl.setFormDefinition(form);
		sourceImpl.setSourceClass(clazz);
		FieldDefinition fd;
		SubformDefinition sd;
		Field field;
		DefinitionSetter setter;
		int setterSize = setters.size();

		for (int s = 0; s < setterSize; s++) {
			setter = setters.get(s);
			setter.preSetForm(sourceImpl, form);
		}

		// Setters form the outer loop: each setter visits every field before the next setter
		// starts. Definitions with no public Java field of the same name are skipped.
		for (int s = 0; s < setterSize; s++) {
			setter = setters.get(s);
			Iterator<FieldDefinition> it = form.getFields().values().iterator();
			while (it.hasNext()) {
				fd = it.next();
				field = fieldMap.get(fd.getName());
				if (field == null)
					continue;
				sourceImpl.setSourceField(field);
				setter.setField(sourceImpl, fd);
			}
		}

		// Subforms are matched by subform name against the same public field map that fields use.
		for (int s = 0; s < setterSize; s++) {
			setter = setters.get(s);
			Iterator<SubformDefinition> it = form.getSubforms().values().iterator();
			while (it.hasNext()) {
				sd = it.next();
				field = fieldMap.get(sd.getName());
				if (field == null)
					continue;
				sourceImpl.setSourceField(field);
				setter.setSubform(sourceImpl, sd);
			}
		}

		for (int s = 0; s < setterSize; s++) {
			setter = setters.get(s);
			setter.postSetForm(sourceImpl, form);
		}
	}

	/**
	 * The form attribute is kept as read, so it is "" when absent. getElementsByTagName searches
	 * all descendants, not only direct children.
	 */
	private static ImportFieldDefinition parseImportField(Element node) {
		ImportFieldDefinition impField = new ImportFieldDefinition();
		impField.setForm(node.getAttribute("form"));
		impField.setReadonly(emptyToNull(node.getAttribute("readonly")));
		impField.setRequired(emptyToNull(node.getAttribute("required")));
		impField.setInsertable(emptyToNull(node.getAttribute("insertable")));

		NodeList ln = node.getElementsByTagName("include-fields");
		// include-fields takes precedence: exclude-fields is looked up only when no include-fields
		// element exists. If neither exists, include is false and fields keeps its value from
		// ImportFieldDefinition.
		if (ln.getLength() > 0) {
			impField.setInclude(true);
		}
		else {
			impField.setInclude(false);
			ln = node.getElementsByTagName("exclude-fields");
		}

		if (ln.getLength() > 0) {
			// Only the first matching element is used. Its text "a,b" becomes {"a", "b"}, and
			// split does not trim, so "a, b" yields " b". Empty text leaves fields unchanged.
			String fields = FormUtils.getElementValue((Element) ln.item(0), "");
			if (fields.length() > 0)
				impField.setFields(fields.split(","));
		}
		
		return impField;
	}

	/**
	 * Each unique element with non-empty text becomes one UniqueDefinition, so "code,year" gives
	 * the field names {"code", "year"}. Empty unique elements are dropped.
	 */
	private static List parseUnique(Element elem) {
		Node child = elem.getFirstChild();
		List uniques = new ArrayList();
		UniqueDefinition u;
		for (; child != null; child = child.getNextSibling()) {
			if (Node.ELEMENT_NODE == child.getNodeType() && "unique".equals(child.getNodeName())) {
				String value = FormUtils.getElementValue((Element) child, null);
				if (value != null && value.length() > 0) {
					u = new UniqueDefinition();
					u.setFields(value.split(","));
					uniques.add(u);
				}
			}
		}
		return uniques;
	}

	/**
	 * The name is set before the children are read because an inline type child uses it to build
	 * its type name.
	 */
	private static FieldDefinition parseField(BaseTypeProvider baseTypeProvider, Map types,
			String formName, Element elem) throws Exception {
		Element childElem;
		Node child;
		FieldDefinition field = new FieldDefinition();

		field.setName(elem.getAttribute("name"));
		field.setType(emptyToNull(elem.getAttribute("type")));
		field.setReadonly(emptyToNull(elem.getAttribute("readonly")));
		field.setRequired(emptyToNull(elem.getAttribute("required")));
		field.setReserved(emptyToNull(elem.getAttribute("reserved")));
		field.setKey(emptyToNull(elem.getAttribute("key")));

		// minoccurs and maxoccurs are set only when present and non-empty, so otherwise
		// FieldDefinition keeps whatever value it already holds.
		String value = elem.getAttribute("minoccurs");
		if (value != null && value.length() > 0)
			field.setMinoccurs(value);

		value = elem.getAttribute("maxoccurs");
		if (value != null && value.length() > 0)
			field.setMaxoccurs(value);

		String textfield = elem.getAttribute("textfield");
		if (textfield.length() > 0)
			field.setTextfield(textfield);

		for (child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (Node.ELEMENT_NODE != child.getNodeType())
				continue;
			childElem = (Element) child;
			if ("reference".equals(child.getNodeName())) {
				field.setReference(parseReference(childElem));
			}
			else if ("relations".equals(child.getNodeName())) {
				field.setRelations(parseRelations(childElem));
			}
			else if ("metas".equals(child.getNodeName())) {
				parseMetas(field.getMetas(), (Element) child);
			}
			else if ("flags".equals(child.getNodeName())) {
				parseFlags(field.getFlags(), (Element) child);
			}
			else if ("default".equals(child.getNodeName())) {
				field.setDefault(TypeFactory.parseDefault(childElem));
			}
			else if ("severity".equals(child.getNodeName())) {
				field.setSeverity(TypeFactory.parseSeverity(childElem));
			}
			else if ("widget".equals(child.getNodeName())) {
				field.setWidget(TypeFactory.parseWidget(childElem));
			}
			else if ("checks".equals(child.getNodeName())) {
				field.setChecks(TypeFactory.parseChecks(childElem));
			}
			else if ("infections".equals(child.getNodeName())) {
				field.setInfections(parseInfections(childElem));
			}
			else if ("label".equals(child.getNodeName())) {
				field.setLabel(FormUtils.parseI18NTexts(childElem));
			}
			else if ("type".equals(child.getNodeName())) {
				// A type element without a base attribute defaults to the string type.
				String base = childElem.getAttribute("base");
				if (base == null || base.length() == 0)
					base = StringType.NAME;
				// Inline types are registered as form name plus field name, e.g. form "order" and
				// field "qty" give "order.qty". Setting this name afterwards overrides any type
				// attribute read earlier.
				String typeName = formName + "." + field.getName();
				TypeFactory.parseTypeDefinition(baseTypeProvider, types, base, typeName,
						childElem);
				field.setType(typeName);
			}
			else if ("placeholder".equals(child.getNodeName())) {
				field.setPlaceholder(FormUtils.parseI18NTexts(childElem));
			}
			else if ("format".equals(child.getNodeName())) {
				field.setFormat(FormUtils.parseI18NTexts(childElem, "pattern"));
			}
			else if ("unit".equals(child.getNodeName())) {
				field.setUnit(FormUtils.parseI18NTexts(childElem, "symbol"));
			}
			else if ("pattern".equals(child.getNodeName())) {
				field.setPattern(TypeFactory.parsePattern(childElem));
			}
			else if ("facets".equals(child.getNodeName())) {
				field.setFacets(TypeFactory.parseFacets(childElem));
			}
		}
		return field;
	}

	/**
	 * The tag name of each child element becomes the relation kind and its field attribute the
	 * target, kept in document order. Children without a field attribute are skipped.
	 */
	private static List parseRelations(Element elem) {
		Element childElem;
		Node child;
		List relas = new ArrayList();

		for (child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (Node.ELEMENT_NODE != child.getNodeType())
				continue;
			childElem = (Element) child;
			String field = childElem.getAttribute("field");
			if (field != null && field.length() > 0) {
				relas.add(new RelationDefinition(childElem.getNodeName(), field));
			}
		}

		return relas;
	}

	/**
	 * Keyed by the name attribute, so a repeated name keeps only the last infection element.
	 */
	private static Map parseInfections(Element elem) {
		Node node;
		InfectionDefinition inf;
		Map infs = new HashMap();
		for (node = elem.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (Node.ELEMENT_NODE == node.getNodeType() && "infection".equals(node.getNodeName())) {
				Element faElem = (Element) node;
				inf = new InfectionDefinition();
				inf.setName(faElem.getAttribute("name"));
				inf.setField(faElem.getAttribute("field"));
				infs.put(inf.getName(), inf);
			}
		}
		return infs;
	}

	private static FieldReferenceDefinition parseReference(Element elem) {
		FieldReferenceDefinition ref = new FieldReferenceDefinition();
		Node node;
		// action, keyfield and textfield stay "" when absent, unlike argument field and value,
		// which become null.
		ref.setAction(elem.getAttribute("action"));
		ref.setKeyField(elem.getAttribute("keyfield"));
		ref.setTextField(elem.getAttribute("textfield"));

		for (node = elem.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (Node.ELEMENT_NODE != node.getNodeType())
				continue;

			if ("argument".equals(node.getNodeName())) {
				Element faElem = (Element) node;
				FieldArgumentDefinition fa = new FieldArgumentDefinition();
				fa.setName(faElem.getAttribute("name"));
				fa.setField(emptyToNull(faElem.getAttribute("field")));
				fa.setValue(emptyToNull(faElem.getAttribute("value")));
				ref.getArguments().put(fa.getName(), fa);
			}
			else if ("property".equals(node.getNodeName())) {
				Element faElem = (Element) node;
				// Properties map name to value as raw strings, and a repeated name keeps the last
				// value.
				ref.getProperties().put(faElem.getAttribute("name"), faElem.getAttribute("value"));
			}
		}

		return ref;
	}

	private static SubformDefinition parseSubForm(Element elem) {
		SubformDefinition subform = new SubformDefinition();
		subform.setName(elem.getAttribute("name"));
		subform.setForm(elem.getAttribute("form"));

		// minoccurs, maxoccurs and insertable are set only when non-empty, leaving
		// SubformDefinition's own values otherwise.
		String value = elem.getAttribute("minoccurs");
		if (value.length() > 0)
			subform.setMinoccurs(value);

		value = elem.getAttribute("maxoccurs");
		if (value.length() > 0)
			subform.setMaxoccurs(value);

		value = elem.getAttribute("insertable");
		if (value.length() > 0)
			subform.setInsertable(value);

		for (Node node = elem.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (Node.ELEMENT_NODE != node.getNodeType())
				continue;
			if ("label".equals(node.getNodeName())) {
				subform.setLabel(FormUtils.parseI18NTexts((Element) node));
			}
			else if ("metas".equals(node.getNodeName())) {
				parseMetas(subform.getMetas(), (Element) node);
			}
			else if ("flags".equals(node.getNodeName())) {
				parseFlags(subform.getFlags(), (Element) node);
			}
			else if ("widget".equals(node.getNodeName())) {
				subform.setWidget(TypeFactory.parseWidget((Element) node));
			}
			else if ("summary".equals(node.getNodeName())) {
				Element sumEle = (Element) node;
				SummaryDefinition sum = new SummaryDefinition();
				subform.setSummary(sum);
				sum.setField(emptyToNull(sumEle.getAttribute("field")));
				sum.setExp(FormUtils.getElementValue(sumEle, ""));
				// Only the exact string "1" sets always; any other value, such as "true", leaves
				// it unchanged.
				value = sumEle.getAttribute("always");
				if ("1".equals(value))
					sum.setAlways(true);
			}
		}

		return subform;
	}

	private static void parseMetas(Map metas, Element elem) {
		parseNameString(elem, "meta", metas);
	}

	private static void parseFlags(Map flags, Element elem) {
		parseNameString(elem, "flag", flags);
	}

	/**
	 * Shared by metas and flags: each tag element with non-empty text is stored under its name
	 * attribute. A repeated name keeps the last value, and a missing name becomes the key "".
	 */
	private static void parseNameString(Element elem, String tag, Map strs) {
		Node child = elem.getFirstChild();
		for (; child != null; child = child.getNextSibling()) {
			if (Node.ELEMENT_NODE == child.getNodeType() && tag.equals(child.getNodeName())) {
				String value = FormUtils.getElementValue((Element) child, null);
				if (value != null && value.length() > 0) {
					strs.put(((Element) child).getAttribute("name"), value);
				}
			}
		}
	}

	/**
	 * DOM getAttribute returns "" for an absent attribute, so this maps both absent and empty
	 * attributes to null.
	 */
	private static String emptyToNull(String str) {
		return str == null || str.length() == 0 ? null : str;
	}
}
