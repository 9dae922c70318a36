/*
 * Reads type definitions from XML into TypeDefinition objects keyed by type name. parseType parses
 * the input with one shared document builder, and parseDocument then hands each top-level type
 * element to parseTypeDefinition. That method validates the name, fills the definition from its
 * child elements through the smaller parse methods, and recurses through subtypes so that nested
 * types land in the same map. Names are checked against the base type provider, and failures
 * raised during parseType reach its caller wrapped in a new Exception.
 */
package net.sf.ixririo.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;

import net.sf.ixririo.type.BaseTypeProvider;
import net.sf.ixririo.type.StringType;
import net.sf.ixririo.util.FormUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class TypeFactory {
    private static Logger logger = LoggerFactory.getLogger(FormFactory.class);
    private static DocumentBuilder documentBuilder = null;
    /**
     * Resource path of the schema handed to ConfigurationFactory when the shared builder is made.
     */
    private static String XSD_FILE = "/META-INF/xmlform-type-1.0.xsd";
    private static Set reservedTypes = new HashSet();

    static {
        try{
            documentBuilder = ConfigurationFactory.newDocumentBuilder(XSD_FILE);
        }catch (Exception e) {
            throw new IllegalStateException(e.getLocalizedMessage(), e);
        }

        reservedTypes.add("duration");
        reservedTypes.add("datetime");
        reservedTypes.add("time");
        reservedTypes.add("date");
        reservedTypes.add("yearmonth");
        reservedTypes.add("year");
        reservedTypes.add("monthday");
        reservedTypes.add("day");
        reservedTypes.add("month");
        reservedTypes.add("week");
        reservedTypes.add("boolean");
        reservedTypes.add("base64binary");
        reservedTypes.add("hexbinary");
        reservedTypes.add("float");
        reservedTypes.add("double");
        reservedTypes.add("anyuri");
        reservedTypes.add("qname");
        reservedTypes.add("notation");
        reservedTypes.add("string");
        reservedTypes.add("form");
        reservedTypes.add("subform");
        reservedTypes.add("normalizedstring");
        reservedTypes.add("token");
        reservedTypes.add("language");
        reservedTypes.add("name");
        reservedTypes.add("nmtoken");
        reservedTypes.add("ncname");
        reservedTypes.add("nmtokens");
        reservedTypes.add("id");
        reservedTypes.add("idref");
        reservedTypes.add("idrefs");
        reservedTypes.add("entity");
        reservedTypes.add("entities");
        reservedTypes.add("decimal");
        reservedTypes.add("integer");
        reservedTypes.add("nonpositiveinteger");
        reservedTypes.add("negativeinteger");
        reservedTypes.add("long");
        reservedTypes.add("int");
        reservedTypes.add("short");
        reservedTypes.add("enum");
        reservedTypes.add("enums");
        reservedTypes.add("byte");
        reservedTypes.add("nonnegativeinteger");
        reservedTypes.add("unsignedlong");
        reservedTypes.add("positiveinteger");
        reservedTypes.add("unsignedint");
        reservedTypes.add("unsignedshort");
        reservedTypes.add("unsignedbyte");
        reservedTypes.add("email");
        reservedTypes.add("number");
        reservedTypes.add("url");
        reservedTypes.add("tel");
        reservedTypes.add("pattern");
        reservedTypes.add("color");
    }

    static Map parseType(BaseTypeProvider baseTypeProvider, InputSource inputSource) throws Exception {
        try{
            // A DocumentBuilder is not guaranteed to be thread-safe, so the single shared instance
            // is locked during the parse, and the walk over the document also runs inside the
            // lock.
            synchronized(documentBuilder) {
                Document doc = documentBuilder.parse(inputSource);
                return parseDocument(baseTypeProvider, doc);
            }
        }catch(Exception e){
            // Every failure is rethrown as a new Exception with the original as its cause,
            // including the name and duplicate errors thrown by parseTypeDefinition.
            throw new Exception(e);
        }
    }

    /**
     * Reads only direct children of the root element that are named type; text, comments and
     * elements with other names are skipped. The returned map goes from type name to
     * TypeDefinition and includes every subtype.
     */
    private static Map parseDocument(BaseTypeProvider baseTypeProvider, Document doc) throws Exception {
        Map types = new HashMap();

        Element root = doc.getDocumentElement();
        Node node = root.getFirstChild();
        while (node != null) {
            if (node.getNodeType() == Node.ELEMENT_NODE && "type".equals(node.getNodeName())) {
                Element elem = (Element)node;
                String base = elem.getAttribute("base");
                // DOM returns an empty string for a missing attribute, so an absent or empty base
                // falls back to the string type.
                if (base == null || base.length() == 0) {
                    base = StringType.NAME;
                }

                parseTypeDefinition(baseTypeProvider, types, base, elem.getAttribute("name"), elem);
            }

            node = node.getNextSibling();
        }

        return types;
    }

    /**
     * Adds the definition for elem, and any subtypes under it, to typeBox. That map is both the
     * result and the record used to spot duplicates.
     */
    static void parseTypeDefinition(BaseTypeProvider baseTypeProvider, Map typeBox, String base, String name, Element elem) throws Exception {
        // Together with the next check, this rejects any name without a dot. For the name money,
        // an unknown name fails here and a name the provider knows fails below. A dotted name such
        // as shop.money passes only if the provider has no type by that name. An absent name
        // attribute arrives as an empty string and fails here.
        if(name.indexOf(".") == -1 && baseTypeProvider.getTypeByName(name) == null){
            throw new Exception("Type name is not allowed: " + name);
        }

        TypeDefinition type = new TypeDefinition();
        type.setBase(base);
        type.setName(name);
        if(baseTypeProvider.getTypeByName(type.getName()) != null){
            throw new Exception("Type do not allow named: " + type.getName());
        }
        // The duplicate check runs before the children are read, but the type is stored only after
        // them, so nested subtypes reach typeBox before their parent; a subtype with the parent's
        // name is caught when the parent is stored.
        if(typeBox.containsKey(type.getName())){
            throw new Exception("Repeat type definition: " + type.getName());
        }

        // Children are read in document order. A repeated child, such as two label elements, keeps
        // only the last one, and unrecognized element names are ignored.
        Node child = elem.getFirstChild();
        while (child != null) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element childElem = (Element)child;
                if("label".equals(child.getNodeName())){
                    type.setLabel(FormUtils.parseI18NTexts(childElem));
                }else if("placeholder".equals(child.getNodeName())){
                    type.setPlaceholder(FormUtils.parseI18NTexts(childElem));
                }else if("format".equals(child.getNodeName())){
                    type.setFormat(FormUtils.parseI18NTexts(childElem, "pattern"));
                }else if("default".equals(child.getNodeName())){
                    type.setDefault(parseDefault(childElem));
                }else if("severity".equals(child.getNodeName())){
                    type.setSeverity(parseSeverity(childElem));
                }else if("pattern".equals(child.getNodeName())){
                    type.setPattern(parsePattern(childElem));
                }else if("facets".equals(child.getNodeName())){
                    type.setFacets(TypeFactory.parseFacets(childElem));
                }else if("reference".equals(child.getNodeName())){
                    type.setReference(parseReference((Element)child));
                }else if("unit".equals(child.getNodeName())){
                    type.setUnit(FormUtils.parseI18NTexts(childElem, "symbol"));
                }else if("widget".equals(child.getNodeName())){
                    type.setWidget(TypeFactory.parseWidget(childElem));
                }else if("checks".equals(child.getNodeName())){
                    type.setChecks(TypeFactory.parseChecks(childElem));
                }else if("subtypes".equals(child.getNodeName())){
                    // Subtypes take this type's name as their base and are parsed into the same
                    // typeBox, so they go through the same name and duplicate checks.
                    parseSubtypes(baseTypeProvider, typeBox, type.getName(), childElem);
                }
            }
            child = child.getNextSibling();
        }

        if(typeBox.put(type.getName(), type) != null){
            throw new Exception("Repeat type definition: " + type.getName());
        }
    }

    /**
     * Treats every element child as a type definition whatever its tag name, passing the parent's
     * name as the base. Because parseTypeDefinition also handles subtypes, nesting can go to any
     * depth.
     */
    private static void parseSubtypes(BaseTypeProvider baseTypeProvider, Map typeBox, String base, Element types) throws Exception {
        Element type;
        Node node = types.getFirstChild();
        while (node != null) {
            if (node.getNodeType() == Node.ELEMENT_NODE ) {
                type = (Element) node;
                parseTypeDefinition(baseTypeProvider, typeBox, base, type.getAttribute("name"), type);
            }

            node = node.getNextSibling();
        }
    }

    /**
     * Missing action, keyfield or textfield attributes are stored as empty strings. Arguments are
     * keyed by their name attribute and properties by theirs, so a repeated name keeps the last
     * value, and other child elements are ignored.
     */
    private static TypeReferenceDefinition parseReference(Element elem) {
        TypeReferenceDefinition ref = new TypeReferenceDefinition();
        ref.setAction(elem.getAttribute("action"));
        ref.setKeyField(elem.getAttribute("keyfield"));
        ref.setTextField(elem.getAttribute("textfield"));

        Node node = elem.getFirstChild();
        while (node != null) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                if("argument".equals(node.getNodeName())){
                    Element faElem = (Element)node;
                    TypeArgumentDefinition fa = new TypeArgumentDefinition();
                    fa.setName(faElem.getAttribute("name"));
                    fa.setValue(faElem.getAttribute("value"));
                    ref.getArguments().put(fa.getName(), fa);
                }else if("property".equals(node.getNodeName())){
                    Element faElem = (Element)node;
                    ref.getProperties().put(faElem.getAttribute("name"), faElem.getAttribute("value"));
                }
            }

            node = node.getNextSibling();
        }

        return ref;
    }

    /**
     * The value attribute is read first, and a value child element, when present, replaces it.
     */
    static DefaultDefinition parseDefault(Element elem) {
        DefaultDefinition dd = new DefaultDefinition();
        dd.setValue(elem.getAttribute("value"));
        dd.setAlways(elem.getAttribute("always"));

        // The element is deep-copied so that removing value children leaves the caller's document
        // unchanged. The remaining content is then read as localized texts without the value text
        // mixed in.
        Element ne = (Element)elem.cloneNode(true);
        Node node = ne.getFirstChild();
        while (node != null) {
            if (node.getNodeType() == Node.ELEMENT_NODE   && "value".equals(node.getNodeName())) {
                dd.setValue(FormUtils.getElementValue((Element) node, null));
                node.getParentNode().removeChild(node);
            }

            node = node.getNextSibling();
        }

        dd.setTexts(FormUtils.parseI18NTexts(ne));
        return dd;
    }

    /**
     * An exp child sets the expression, and each level child becomes a SeverityLevelDefinition
     * keyed by its key attribute, so a repeated key keeps the last level. Other children are
     * ignored.
     */
    static SeverityDefinition parseSeverity(Element elem) {
        SeverityDefinition sd = new SeverityDefinition();
        Node node = elem.getFirstChild();
        while (node != null) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                if("exp".equals(node.getNodeName())){
                    sd.setExp(FormUtils.getElementValue((Element)node, null));
                }else if("level".equals(node.getNodeName())){
                    Element levelEle = (Element)node;
                    SeverityLevelDefinition level = new SeverityLevelDefinition();
                    level.setKey(levelEle.getAttribute("key"));
                    level.setValue(levelEle.getAttribute("value"));
                    level.setTexts(FormUtils.parseI18NTexts(levelEle));
                    sd.getLevels().put(level.getKey(), level);
                }
            }

            node = node.getNextSibling();
        }

        return sd;
    }

    /**
     * Collects check children in document order and skips anything else, so an element without
     * check children yields an empty list.
     */
    static List parseChecks(Element elem){
        Node child = elem.getFirstChild();
        List checks = new ArrayList();
        while (child != null) {
            if (child.getNodeType() == Node.ELEMENT_NODE  && "check".equals(child.getNodeName())) {
                checks.add(parseCheck((Element) child));
            }
            child = child.getNextSibling();
        }
        return checks;
    }

    /**
     * Follows the same pattern as parseDefault. An exp child replaces the exp attribute and is
     * removed from a deep copy before the rest is read as localized texts, which leaves the source
     * element untouched.
     */
    private static CheckDefinition parseCheck(Element elem) {
        CheckDefinition cd = new CheckDefinition();
        cd.setExp(elem.getAttribute("exp"));
        Element ne = (Element)elem.cloneNode(true);
        Node node = ne.getFirstChild();
        while (node != null) {
            if (node.getNodeType() == Node.ELEMENT_NODE  && "exp".equals(node.getNodeName())) {
                cd.setExp(FormUtils.getElementValue((Element) node, null));
                node.getParentNode().removeChild(node);
            }

            node = node.getNextSibling();
        }

        cd.setTexts(FormUtils.parseI18NTexts(ne));
        return cd;
    }

    /**
     * The regex comes from the attribute, and the element's whole content is read as localized
     * descriptions.
     */
    static PatternDefinition parsePattern(Element elem) {
        PatternDefinition pd = new PatternDefinition();
        pd.setRegex(elem.getAttribute("regex"));
        pd.setDescriptions(FormUtils.parseI18NTexts(elem));
        return pd;
    }

    /**
     * Every element child, whatever its tag, adds one parameter from its name and value
     * attributes. A repeated name keeps the last value, and missing attributes give empty strings.
     */
    static WidgetDefinition parseWidget(Element widgetElement){
        WidgetDefinition widget = new WidgetDefinition();
        widget.setType(widgetElement.getAttribute("type"));

        Element pElem;
        for(Node pNode = widgetElement.getFirstChild(); pNode != null; pNode = pNode.getNextSibling()){
            if( pNode.getNodeType() == Node.ELEMENT_NODE ) {
                pElem = (Element) pNode;
                widget.getParams().put(pElem.getAttribute("name"), pElem.getAttribute("value"));
            }
        }

        return widget;
    }

    /**
     * Each entry of the string map from FormUtils.parseElementToMap becomes a FacetDefinition
     * built from that key and value and stored under the same key.
     */
    static Map parseFacets(Element elem) {
        Map fMap = FormUtils.parseElementToMap(elem);
        Iterator it = fMap.keySet().iterator();
        Map facets = new HashMap();
        while(it.hasNext()){
            String key = (String)it.next();
            String value = (String)fMap.get(key);
            facets.put(key, new FacetDefinition(key, value));
        }

        return facets;
    }
}
