/*
 * Static helpers that load XML form definitions and the values read from them. They build and
 * parse DOM documents, serialize or copy them, open resources by file, classpath or URL, and turn
 * child elements into maps, key/value pairs or per-locale texts. Locale strings become Locale
 * objects through parseLocale, and parseLocaleLevel expands a Locale into a fallback chain that
 * findLocale and I18NTexts.getText walk before falling back to English. Bean access goes through
 * the Java Beans Introspector, treats any Map as a bean, and turns strings into enum constants
 * according to the property type. Shared state is a lazily built DocumentBuilder used under its
 * lock, a lazily built TransformerFactory and a cache of locale chains.
 */
package net.sf.ixririo.util;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.sf.ixririo.expression.ExpressionParser;
import net.sf.ixririo.expression.Factor;
import net.sf.ixririo.expression.Field;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Helper methods.
 * 
 */
public class FormUtils
{
    /**
     * Tag name that parseI18NTexts(Element) looks for among the direct children.
     */
    public static final String DOM_ELEMENT_TEXT = "text";

    /**
     * Attribute on each text element that holds its locale string.
     */
    public static final String DOM_ATTRIBUTE_LANG = "lang";

    /**
     * Built once by initDocumentBuilder and shared by all callers. Every use holds its monitor,
     * because a DocumentBuilder is not required to be thread-safe.
     */
    private static DocumentBuilder documentBuilder = null;

    /**
     * Created on first use by initTransformerFactory. Each transform still gets its own
     * Transformer.
     */
    private static TransformerFactory transFactory = null;

    /**
     * Matches the whole string: an optional minus, digits and an optional fraction. "-1.50"
     * matches, while ".5", "1." and "+2" do not.
     */
    private static Pattern DECIMAL_PATTERN = Pattern
            .compile("^-?\\d+(\\.\\d+)?$");

    /**
     * Used with matches(), so the whole string must be an optional minus followed by digits even
     * though the pattern has no end anchor. "-12" passes, while "12a" and "1.0" fail.
     */
    private static Pattern DECIMAL_INTEGER = Pattern.compile("^-?[0-9]+");

    /**
     * Synchronized so that two first callers cannot both build a builder. Later calls only see the
     * non-null field. A factory or configuration failure is rethrown as IllegalStateException
     * carrying only the message, not the cause.
     */
    private synchronized static void initDocumentBuilder()
    {
        try
        {
            if (documentBuilder == null)
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // external entities are not resolved
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setExpandEntityReferences(false);
                documentBuilder = factory.newDocumentBuilder();
            }
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e.getLocalizedMessage());
        }
    }

    /**
     * Lazily creates the shared TransformerFactory. A creation failure becomes
     * IllegalStateException with the message only.
     */
    private static void initTransformerFactory()
    {
        try
        {
            if (transFactory == null)
            {
                transFactory = TransformerFactory.newInstance();
            }
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e.getLocalizedMessage());
        }
    }

    /**
     * Create an empty document.
     * 
     * @param namespace
     *            namespace
     * @param rootElement
     *            element
     * @return Document
     */
    public static Document createDocument(String namespace, String rootElement)
            throws SAXException, IOException
    {
        // Must run before the synchronized block, which would throw NullPointerException on a
        // builder that is still null.
        initDocumentBuilder();
        // Holds the shared builder for the whole call, so no other thread parses or creates
        // documents through it at the same time.
        synchronized (documentBuilder)
        {
            DOMImplementation di = documentBuilder.getDOMImplementation();
            // The null third argument means the new document has no doctype. The root element is
            // created in the given namespace.
            return di.createDocument(namespace, rootElement, null);
        }
    }

    /**
     * Parses the whole input into a DOM with the shared builder, with external general and
     * parameter entities turned off by initDocumentBuilder. Parse errors surface as SAXException.
     */
    public static Document parseDocument(InputSource inputSource)
            throws SAXException, IOException
    {
        initDocumentBuilder();
        synchronized (documentBuilder)
        {
            return documentBuilder.parse(inputSource);
        }
    }

    /**
     * Serializes with an identity Transformer (no stylesheet, so nodes are copied as they are).
     * The encoding only names the charset in the XML declaration and decides which characters get
     * escaped; no bytes are produced because the output goes to a StringWriter.
     */
    public static String documentToString(Document doc, String encoding)
            throws TransformerException
    {
        initTransformerFactory();
        // A fresh Transformer for each call, because Transformer instances are not meant to be
        // shared between threads.
        Transformer transformer = transFactory.newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
        DOMSource source = new DOMSource(doc);
        StringWriter sw = new StringWriter();
        StreamResult result = new StreamResult(sw);
        transformer.transform(source, result);
        return sw.toString();
    }

    /**
     * Deep-copies a document by running an identity transform into an empty DOMResult, which then
     * holds a new Document independent of the source.
     */
    public static Document cloneDocument(Document doc)
            throws TransformerException
    {
        initTransformerFactory();
        Transformer transformer = transFactory.newTransformer();
        DOMSource source = new DOMSource(doc);
        DOMResult result = new DOMResult();
        transformer.transform(source, result);
        // No node was given to the DOMResult, so the transformer creates the Document itself and
        // the cast holds.
        return (Document) result.getNode();
    }

    /**
     * Load a resource stream, supports [classpath: | file:] prefix, otherwise
     * by URL
     * 
     * @param location
     *            url path
     * @return stream
     * @throws IOException
     *             any error occurs
     */
    public static InputStream loadResource(String location) throws IOException
    {
        // The caller owns and must close the returned stream. For classpath locations the result
        // can be null instead of a stream.
        if (location == null)
        {
            throw new IllegalArgumentException("Location must not be null");
        }
        if (location.startsWith("file:"))
        {
            // Everything after the prefix is used as a file-system path, relative to the working
            // directory unless absolute. A missing file throws FileNotFoundException.
            String loc = location.substring("file:".length());
            return new FileInputStream(loc);
        }
        else if (location.startsWith("classpath:"))
        {
            String loc = location.substring("classpath:".length());
            // Resolved against this class, so a path without a leading '/' is relative to the
            // net/sf/ixririo/util package. Returns null, not an exception, when the resource is
            // absent.
            return FormUtils.class.getResourceAsStream(loc);
        }
        else
        {
            // Any other string must be a full URL. A string without a known protocol throws
            // MalformedURLException, which is an IOException.
            URL url = new URL(location);
            URLConnection con = url.openConnection();
            // Turns off cached content, so each load fetches the resource again.
            con.setUseCaches(false);
            try
            {
                return con.getInputStream();
            }
            catch (IOException ex)
            {
                // Close the HTTP connection (if applicable).
                if (con instanceof HttpURLConnection)
                {
                    ((HttpURLConnection) con).disconnect();
                }
                // The original exception is rethrown after the cleanup, so callers see the real
                // cause.
                throw ex;
            }
        }
    }

    /**
     * Copies SAX attributes into a map keyed by local name. With a parser that does no namespace
     * processing, local names can be empty and the attributes then collide on one key; a repeated
     * key keeps the last value.
     */
    public static Map attributesToMap(Attributes attributes)
    {
        Map map = new HashMap();
        int len = attributes.getLength();
        if (len == 0)
        {
            return map;
        }
        for (int i = 0; i < len; i++)
        {
            String name = attributes.getLocalName(i);
            String value = attributes.getValue(i);
            map.put(name, value);
        }
        return map;
    }

    /**
     * Parse I18N texts, '语言:值'
     * 
     * @param texts
     *            text
     * @return ts
     */
    public static I18NTexts parseI18NTexts(String[] texts)
    {
        // Each string goes through parseI18NText, and null or empty strings are skipped. I18NTexts
        // keys by locale, so a later entry for the same locale replaces an earlier one:
        // {"en:Name", "fr:Nom"} gives two entries.
        I18NTexts ts = new I18NTexts();
        if (texts == null || texts.length == 0)
        {
            return ts;
        }
        for (int i = 0; i < texts.length; i++)
        {
            I18NText t = parseI18NText(texts[i]);
            if (t != null)
            {
                ts.put(t);
            }
        }
        return ts;
    }

    /**
     * Splits one "locale:text" string at the first unescaped colon. A backslash makes the next
     * character literal in either part, and later unescaped colons are dropped. For example,
     * "en:a\:b" gives locale en and text "a:b", while "fr:a:b" gives text "ab".
     */
    public static I18NText parseI18NText(String text)
    {
        // Null or empty input returns null, which parseI18NTexts skips.
        if (text == null || text.length() == 0)
        {
            return null;
        }
        StringBuilder localeSb = new StringBuilder();
        StringBuilder textSb = new StringBuilder();
        // A backslash sets escapeMode and the very next character consumes it. localMode starts
        // true and flips only once, at the first unescaped colon.
        boolean escapeMode = false;
        boolean localMode = true;
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (escapeMode)
            {
                if (localMode)
                {
                    localeSb.append(c);
                }
                else
                {
                    textSb.append(c);
                }
                escapeMode = false;
                continue;
            }
            // A trailing backslash with nothing after it is simply dropped.
            if (c == '\\')
            {
                escapeMode = true;
                continue;
            }
            if (c == ':')
            {
                localMode = false;
                continue;
            }
            if (localMode)
            {
                localeSb.append(c);
            }
            else
            {
                textSb.append(c);
            }
        }
        // just have value;
        if (textSb.length() == 0)
        {
            // The single-argument constructor receives the characters gathered before any colon.
            // For example, "Hello" passes "Hello" and "en:" passes "en".
            return new I18NText(localeSb.toString());
        }
        // locale and value
        return new I18NText(parseLocale(localeSb.toString()), textSb.toString());
    }

    public static I18NTexts parseI18NTexts(Element parent)
    {
        // Uses the default "text" tag.
        return parseI18NTexts(parent, DOM_ELEMENT_TEXT);
    }

    /**
     * Reads only direct children named textTag, such as <text lang="fr">...</text>. Deeper
     * descendants are not visited.
     */
    public static I18NTexts parseI18NTexts(Element parent, String textTag)
    {
        Node child = parent.getFirstChild();
        I18NTexts texts = new I18NTexts();
        for (; child != null; child = child.getNextSibling())
        {
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                Element childElem = (Element) child;
                if (!textTag.equals(child.getNodeName()))
                {
                    continue;
                }
                // A missing lang attribute comes back from getAttribute as an empty string, which
                // parseLocale maps to English.
                Locale locale = parseLocale(childElem
                        .getAttribute(DOM_ATTRIBUTE_LANG));
                // Only the first child node's value is read. An element with no children yields
                // null and is skipped, and a repeated locale overwrites the earlier text.
                String value = getElementValue(childElem, null);
                if (value != null)
                {
                    texts.put(new I18NText(locale, value));
                }
            }
        }
        return texts;
    }
    
    /**
     * Maps each direct child element's name to its first child node's value:
     * <f><id>7</id><name>x</name></f> gives {id=7, name=x}. Children without content are left out,
     * and a repeated name keeps the last value.
     */
    public static Map parseElementToMap(Element parent)
    {
        Node child = parent.getFirstChild();
        Map attrs = new HashMap();
        for (; child != null; child = child.getNextSibling())
        {
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                Element childElem = (Element) child;
                String value = getElementValue(childElem, null);
                if (value != null)
                {
                    attrs.put(childElem.getNodeName(), value);
                }
            }
        }
        return attrs;
    }
    
    /**
     * Works like parseElementToMap but keeps document order, and duplicate names stay as separate
     * KeyValuePair entries in the list.
     */
    public static List parseKeyValuePairs(Element parent)
    {
        Node child = parent.getFirstChild();
        List attrs = new ArrayList();
        for (; child != null; child = child.getNextSibling())
        {
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                Element childElem = (Element) child;
                String value = getElementValue(childElem, null);
                if (value != null)
                {
                	KeyValuePair pair= new KeyValuePair(childElem.getNodeName(), value);
                    attrs.add(pair);
                }
            }
        }
        return attrs;
    }

    
    /**
     * Returns the value of the first child node only, not all the text: for <a>x<b/>y</a> the
     * result is "x". The default applies only when there are no children at all; if the first
     * child is an element, the DOM gives null instead.
     */
    public static String getElementValue(Element elem, String defaultValue)
    {
        if (!elem.hasChildNodes())
        {
            return defaultValue;
        }
        NodeList childNodes = elem.getChildNodes();
        return childNodes.item(0).getNodeValue();
    }

    /**
     * Collects only children whose content is exactly one text or CDATA node.
     * <r><x>1</x><y><z/></y><w/></r> gives {x=1}, because y holds an element and w holds nothing.
     */
    public static Map getElementAsMap(Element elem)
    {
        Map map = new HashMap();
        if (!elem.hasChildNodes())
        {
            return map;
        }
        for (Node node = elem.getFirstChild(); node != null; node = node
                .getNextSibling())
        {
            if (node.getNodeType() != Node.ELEMENT_NODE)
            {
                continue;
            }
            NodeList nlist = node.getChildNodes();
            if (nlist.getLength() != 1)
            {
                continue;
            }
            Node item = nlist.item(0);
            if (item.getNodeType() == Node.TEXT_NODE
                    || item.getNodeType() == Node.CDATA_SECTION_NODE)
            {
                map.put(node.getNodeName(), item.getNodeValue());
            }
        }
        return map;
    }

    /**
     * Serializes a node and its subtree by hand, recursing once per level of nesting. Only text,
     * CDATA and element nodes produce output; comments, processing instructions and other node
     * types give an empty string. An empty element is written as <a></a>.
     */
    public static String getNodeXml(Node node)
    {
        StringBuffer sb = new StringBuffer();
        if (node.getNodeType() == Node.TEXT_NODE)
        {
            // Ampersands are replaced first, so the ampersands added by the later replacements are
            // not escaped again: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
            sb.append(node.getNodeValue().replace("&", "&amp;").replace("<", "&lt;")
                    .replace(">", "&gt;"));
        }
        else if (node.getNodeType() == Node.CDATA_SECTION_NODE)
        {
            // CDATA content is written verbatim between the markers.
            sb.append("<![CDATA[").append(node.getNodeValue())
                    .append("]]>");
        }
        else if (node.getNodeType() == Node.ELEMENT_NODE)
        {
            sb.append("<").append(node.getNodeName());
            NamedNodeMap attrs = ((Element) node).getAttributes();
            for (int i = 0; i < attrs.getLength(); i++)
            {
                Node attr = attrs.item(i);
                String name = attr.getNodeName();
                // Values are wrapped in double quotes, so quotes, ampersands and less-than signs
                // are escaped here, again with "&" first.
                String value = attr.getNodeValue().replace("&", "&amp;")
                        .replace("<", "&lt;").replace("\"", "&quot;");
                sb.append(" " + name + "=\"" + value + "\"");
            }
            sb.append(">");
            for (Node cn = node.getFirstChild(); cn != null; cn = cn
                    .getNextSibling())
            {
                sb.append(getNodeXml(cn));
            }
            sb.append("</").append(node.getNodeName());
            sb.append(">");
        }
        return sb.toString();
    }

    /**
     * Splits on underscores. "zh_CN" gives language zh and country CN, and "a_b_c" also sets a
     * variant; with four or more parts only the first part is used. Null or empty input falls back
     * to English, the last resort of findLocale and I18NTexts.getText.
     */
    public static Locale parseLocale(String locale)
    {
        if (locale == null || locale.length() == 0)
        {
            return Locale.ENGLISH;
        }
        String[] part = locale.split("_");
        if (part.length == 3)
        {
            return new Locale(part[0], part[1], part[2]);
        }
        if (part.length == 2)
        {
            return new Locale(part[0], part[1]);
        }
        return new Locale(part[0]);
    }

    /**
     * Cache for parseLocaleLevel, keyed by Locale. The synchronized wrapper lets threads share it.
     * The same list object is returned on every hit, so callers must not modify it.
     */
    private static Map _localLists = Collections.synchronizedMap(new HashMap(5));

    /**
     * 解析为语言层级
     * 
     * @param locale
     *            local
     * @return List
     */
    public static List parseLocaleLevel(Locale locale)
    {
        // A null locale is treated as English.
        if (locale == null)
        {
            locale = Locale.ENGLISH;
        }
        if (_localLists.containsKey(locale))
        {
            return (List)_localLists.get(locale);
        }
        // Builds the chain from most to least specific using Locale.toString. zh_CN_x gives
        // [zh_CN_x, zh_CN, zh], zh_CN gives [zh_CN, zh], and en gives [en].
        String[] part = locale.toString().split("_");
        List list = new ArrayList();
        if (part.length == 3)
        {
            list.add(new Locale(part[0], part[1], part[2]));
            list.add(new Locale(part[0], part[1]));
            list.add(new Locale(part[0]));
        }
        else if (part.length == 2)
        {
            list.add(new Locale(part[0], part[1]));
            list.add(new Locale(part[0]));
        }
        else
        {
            list.add(new Locale(part[0]));
        }
        _localLists.put(locale, list);
        return list;
    }

    /**
     * Set the first char to lowercase.
     * 
     * @param str
     *            original string
     * @return lowered string
     */
    public static String firstCharToLowerCase(String str)
    {
        // Null and empty strings are returned unchanged. Otherwise only the first character
        // changes, using the default locale's case rules: "Name" gives "name".
        if (str == null || str.length() == 0)
        {
            return str;
        }
        if (str.length() == 1)
        {
            return str.toLowerCase();
        }
        return str.substring(0, 1).toLowerCase() + str.substring(1);
    }

    /**
     * Mirror of firstCharToLowerCase: "name" gives "Name".
     */
    public static String firstCharToUpperCase(String str)
    {
        if (str == null || str.length() == 0)
        {
            return str;
        }
        if (str.length() == 1)
        {
            return str.toUpperCase();
        }
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    /**
     * '.' to CamelCased string
     * 
     * @param str
     *            original string
     * @return camcelcased converted string
     */
    public static String dotToCamelCased(String str)
    {
        // Requires a non-null string. Splits on literal dots and capitalizes every part after the
        // first, so "form.field.name" gives "formFieldName". Empty parts from ".." stay empty, and
        // split drops trailing dots.
        String[] parts = str.split("\\.");
        if (parts.length == 1)
        {
            return parts[0];
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parts.length; i++)
        {
            if (i == 0)
            {
                sb.append(parts[i]);
                continue;
            }
            sb.append(firstCharToUpperCase(parts[i]));
        }
        return sb.toString();
    }
    
    public static String dotToXmlTag(String str)
    {
        // Replaces every dot with a hyphen and lowercases the whole string in the default locale:
        // "user.firstName" gives "user-firstname".
        return str.replaceAll("\\.","-").toLowerCase();
    }

    /**
     * Find value by locale, e.g. find I18NText by language.
     * @param locale   locale
     * @param values   values
     * @return   the value
     */
    public static Object findLocale(Locale locale, Map values)
    {
        // Tries the requested locale's chain first, then the English chain. Asking for zh_TW with
        // keys {zh, en} finds zh, and with keys {fr, en} finds en. Returns null when neither chain
        // matches a key.
        Object res = findLocale(parseLocaleLevel(locale), values);
        if (res != null)
        {
            return res;
        }
        res = findLocale(parseLocaleLevel(parseLocale(null)), values);
        return res;
    }

    private static Object findLocale(List list, Map values)
    {
        // The first chain entry present as a key wins, so the most specific locale is preferred.
        for (int i = 0; i < list.size(); i++)
        {
            if (values.containsKey(list.get(i)))
            {
                return values.get(list.get(i));
            }
        }
        return null;
    }
    
    /**
     * Set an object's property
     * @param obj    object/map
     * @param name   name
     * @param value  value
     */
    public static void setBeanProperty(Object obj, String name, Object value)
    {
        // Same as the four-argument form with ignorePrimitiveNull false, so null for a primitive
        // property throws.
        setBeanProperty(obj, name, value, false);
    }
    
    /**
     * Set an object's property
     * @param obj    object/map
     * @param name   name
     * @param value  value
     * @param ignorePrimitiveNull  ignore primitive null settings
     */
    public static void setBeanProperty(Object obj, String name, Object value, boolean ignorePrimitiveNull)
    {
        // Map targets take any name and value, with no type check and no enum conversion.
        if (obj instanceof Map)
        {
            Map mapBean = (Map)obj;
            mapBean.put(name, value);
            return;
        }
        // The lookup goes through the Beans Introspector, so the name must match the decapitalized
        // accessor name, for example "firstName" for setFirstName.
        PropertyDescriptor pd = getBeanPropertyDescriptor(obj.getClass(), name);
        if (pd == null)
        {
            throw new IllegalArgumentException("Not found property : "
                    + name + " in " + obj.getClass().getName());
        }
        if (value == null)
        {
            // Null cannot be passed to a primitive setter. The caller's flag chooses between
            // silently skipping it and throwing an exception.
            if (pd.getPropertyType().isPrimitive())
            {
                if (ignorePrimitiveNull)
                {
                    return;
                }
                throw new IllegalArgumentException(
                        "Can't set null to primitive property : " + name
                                + " in " + obj.getClass().getName());
            }
        }
        else
        {
            Class propClass = pd.getPropertyType();
            // Strings are converted to the enum constant with that name, such as "RED". An unknown
            // name throws IllegalArgumentException from valueOfEnum.
            if (propClass.isEnum() && value instanceof String)
            {
                value = valueOfEnum(propClass, (String)value);
            }
        }
        try
        {
            // Any failure here, including a property without a setter or a value of the wrong
            // type, is reported as IllegalArgumentException naming the class, the property and the
            // value type.
            pd.getWriteMethod().invoke(obj, value);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("Set property "
                    + obj.getClass().getName() + "." + name + ", value type "
                    + (value == null ? "null" : value.getClass().getName())
                    + ": " + e.getLocalizedMessage());
        }
    }

    /**
     * Get property of an object(use Java Beans API).
     * 
     * @param obj
     *            object/map
     * @param name
     *            property
     * @return property
     */
    public static Object getBeanProperty(Object obj, String name)
    {
        // Rejects null up front. For a Map the key is read directly, and a missing key gives null
        // rather than an exception.
        if (obj == null)
        {
            throw new IllegalArgumentException("Argument object can't null");
        }
        if (obj instanceof Map)
        {
            return ((Map) obj).get(name);
        }
        PropertyDescriptor pd = getBeanPropertyDescriptor(obj.getClass(), name);
        if (pd == null)
        {
            throw new IllegalArgumentException("Not found property : "
                    + name + " in " + obj.getClass().getName());
        }
        if (pd.getReadMethod() == null)
        {
            throw new IllegalArgumentException("Not found readMethod : "
                    + name + " in " + obj.getClass().getName());
        }
        try
        {
            return pd.getReadMethod().invoke(obj);
        }
        catch (Exception e)
        {
            // Exceptions from the getter are wrapped with the cause kept.
            throw new IllegalArgumentException("Get property "
                    + obj.getClass().getName() + " " + name + ": "
                    + e.getLocalizedMessage(), e);
        }
    }

    /**
     * use the Beans API
     * 
     * @param clazz
     *            Class
     * @param prop
     *            property name
     * @return properties
     */
    public static PropertyDescriptor getBeanPropertyDescriptor(Class clazz,
            String prop)
    {
        // Linear scan by exact, case-sensitive name; returns null when nothing matches.
        // Introspector caches BeanInfo per class, so repeated calls do not introspect again.
        PropertyDescriptor[] pd = getBeanPropertyDescriptors(clazz);
        List beanProps = new ArrayList(pd.length);
        for (int i = 0; i < pd.length; i++)
        {
            if (pd[i].getName().equals(prop))
            {
                return pd[i];
            }
        }
        return null;
    }

    /**
     * use the Beans API
     * 
     * @param clazz
     *            Class
     * @return PropertyDescriptor[]
     */
    public static PropertyDescriptor[] getBeanPropertyDescriptors(Class clazz)
    {
        try
        {
            return Introspector.getBeanInfo(clazz).getPropertyDescriptors();
        }
        catch (IntrospectionException e)
        {
            throw new IllegalArgumentException("Get bean PropertyDescriptors: "
                    + clazz.getName());
        }
    }

    /**
     * Returns null for an unknown property. Otherwise it returns the type worked out by the
     * PropertyDescriptor overload.
     */
    public static Class getBeanPropertyClass(Class clazz, String prop)
    {
        PropertyDescriptor pd = getBeanPropertyDescriptor(clazz, prop);
        if (pd == null)
        {
            return null;
        }
        return getBeanPropertyClass(pd);
    }

    /**
     * Works out the value type of a property, preferring the setter's parameter over the getter.
     * For a generic parameter it returns the first type argument, one level deep: List<Integer>
     * gives Integer and Map<String, Long> gives String. The getClass property is special-cased and
     * yields Class.class.
     */
    public static Class getBeanPropertyClass(PropertyDescriptor pd)
    {
        if ("class".equals(pd.getName()))
        {
            return Object.class.getClass();
        }
        Method writeMethod = pd.getWriteMethod();
        if (writeMethod == null)
        {
            return getBeanPropertyClassByRead(pd);
        }
        Type[] writeParamTypes = writeMethod.getGenericParameterTypes();
        if (writeParamTypes == null || writeParamTypes.length == 0)
        {
            return getBeanPropertyClassByRead(pd);
        }
        Type writeParamType = writeParamTypes[0];
        if (writeParamType instanceof ParameterizedType)
        {
            // get actual type: java.util.List<java.lang.Integer>
            return (Class) ((ParameterizedType) writeParamType)
                    .getActualTypeArguments()[0];
            // one level
        }
        // Plain parameter types are returned as declared.
        return writeMethod.getParameterTypes()[0];
    }

    /**
     * Applies the same rule to the getter's return type when there is no setter with a parameter.
     * Returns null when there is no getter either.
     */
    private static Class getBeanPropertyClassByRead(PropertyDescriptor pd)
    {
        Method readMethod = pd.getReadMethod();
        if (readMethod == null)
        {
            return null;
        }
        Type returnType = readMethod.getGenericReturnType();
        if (returnType instanceof ParameterizedType)
        {
            // get actual type: java.util.List<java.lang.Integer>
            return (Class) ((ParameterizedType) returnType)
                    .getActualTypeArguments()[0];
            // one level
        }
        return readMethod.getReturnType();
    }

    /**
     * change to enum.
     * 
     * @param beanClass
     *            bean class
     * @param prop
     *            prop name
     * @param value
     *            value
     * @return enum or original value
     */
    public static Object tryToEnum(String beanClass, String prop, Object value)
    {
        Class c = null;
        try
        {
            // Class.forName loads through this class's loader. A class that cannot be found
            // becomes IllegalArgumentException.
            c = Class.forName(beanClass);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(e);
        }
        return tryToEnum(c, prop, value);
    }

    /**
     * change to enum.
     * 
     * @param beanClass
     *            bean class
     * @param prop
     *            prop name
     * @param value
     *            value
     * @return enum or original value
     */
    public static Object tryToEnum(Class beanClass, String prop, Object value)
    {
        // Map beans have no typed properties, so the value passes through.
        if (Map.class.isAssignableFrom(beanClass))
        {
            return value;
        }
        return tryToEnum(getBeanPropertyClass(beanClass, prop), value);
    }

    public static Object tryToEnum(Class targetClass, Object value)
    {
        // Null values and non-enum targets are returned unchanged. Only Strings are converted, so
        // a value that is already an enum constant passes through.
        if (value == null || !targetClass.isEnum()) return value;
        if (value instanceof String)
        {
            return valueOfEnum(targetClass, (String)value);
        }
        return value;
    }

    /**
     * invoke enum.valueOf(String)
     * 
     * @param enumClass
     *            enum class name
     * @param item
     *            enum name
     * @return if enumClass is not Enum, or not found item throw exception.
     */
    public static Object valueOfEnum(String enumClass, String item)
    {
        Class c = null;
        try
        {
            c = Class.forName(enumClass);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(e);
        }
        return valueOfEnum(c, item);
    }

    /**
     * invoke enum.valueOf(String)
     * 
     * @param cls
     *            Class
     * @param item
     *            enum name
     * @return if cls is not Enum, or not found item throw exception.
     */
    public static Object valueOfEnum(Class cls, String item)
    {
        try
        {
            // Calls the static valueOf(String) that every enum type has. An unknown constant name
            // fails inside valueOf and arrives wrapped in InvocationTargetException, which the
            // second catch turns into IllegalArgumentException; a class without such a method
            // fails the same way.
            Method method = cls.getMethod("valueOf", new Class[]
            {
                String.class
            });
            return method.invoke(cls, item);
        }
        catch (IllegalArgumentException e)
        {
            // An IllegalArgumentException raised by invoke itself is passed on unwrapped.
            throw e;
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Splits on one delimiter character, where a doubled delimiter stands for one literal
     * delimiter. With ',': "a,b" gives {"a","b"}, "a,,b" gives {"a,b"}, ",a" gives {"","a"} and
     * "a," gives {"a",""}. Null gives an empty array, and an empty string gives one empty element.
     */
    public static String[] escapeSplitString(String str, char delimiter)
    {
        if (str == null)
        {
            return new String[0];
        }
        if (str.length() == 0)
        {
            return new String[] { str };
        }
        List strs = new ArrayList();
        StringBuilder token = new StringBuilder();
        int idx = 0, len = str.length();
        while (idx < len)
        {
            char ch = str.charAt(idx++);
            if (ch != delimiter)
            {
                token.append(ch);
                continue;
            }
            if (idx < len)
            {
                // A delimiter followed by another character consumes that character too, either as
                // an escaped delimiter or as the first character of the next token.
                char next = str.charAt(idx++);
                if (next == delimiter)
                {
                    // 转义
                    token.append(delimiter);
                }
                else
                {
                    strs.add(token.toString());
                    token.setLength(0);
                    token.append(next);
                }
            }
            else
            {
                // last delimiter
                strs.add(token.toString());
                // A delimiter at the very end closes the current token and adds one empty token
                // after it.
                token.setLength(0);
                strs.add(token.toString());
            }
        }
        // The last token is added only when it is non-empty, because the end-of-string case has
        // already added its empty token.
        if (token.length() > 0)
        {
            strs.add(token.toString());
        }
        return (String[]) strs.toArray(new String[strs.size()]);
    }

    /**
     * comma split
     * 
     * @param str
     *            "a,bb,cc" => {"a","bb","cc"}
     * @return array
     */
    public static String[] splitStringByComma(String str)
    {
        // Plain split on ",", with no escaping.
        return splitString(str, ",");
    }

    /**
     * Splits on a literal separator string, not a regex. Empty pieces before or between separators
     * are kept, but nothing is added after a trailing one: "a,,b" gives {"a","","b"}, ",a" gives
     * {"","a"} and "a," gives {"a"}. Null and empty strings give an empty array.
     */
    public static String[] splitString(String str, String sep)
    {
        List strs = new ArrayList();
        if (str == null)
        {
            return (String[]) strs.toArray(new String[strs.size()]);
        }
        int oldIndex = 0;
        int index = str.indexOf(sep);
        while (index >= 0 && index >= oldIndex)
        {
            strs.add(str.substring(oldIndex, index));
            // Advances past the whole separator.
            oldIndex = index + sep.length();
            index = str.indexOf(sep, oldIndex);
        }
        if (oldIndex < str.length())
        {
            strs.add(str.substring(oldIndex));
        }
        return (String[]) strs.toArray(new String[strs.size()]);
    }

    /**
     * Replaces every literal occurrence left to right, without overlap: replaceString("a-b-c",
     * "-", "+") gives "a+b+c". Null input gives null.
     */
    public static String replaceString(String str, String oldStr, String newStr)
    {
        if (str == null)
        {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int oldIndex = 0;
        int index = str.indexOf(oldStr);
        while (index >= 0 && index >= oldIndex)
        {
            sb.append(str.substring(oldIndex, index));
            sb.append(newStr);
            oldIndex = index + oldStr.length();
            index = str.indexOf(oldStr, oldIndex);
            // Once no further match exists, the rest of the string after the last match is copied
            // and the loop ends.
            if (index < oldIndex)
            {
                sb.append(str.substring(oldIndex));
                break;
            }
        }
        // oldIndex is still zero only when no match was found, and then the input is copied
        // unchanged.
        if (oldIndex == 0)
        {
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * match the decimal integer string, (non float)
     * 
     * @param str
     *            string
     * @return is integer?
     */
    public static boolean isInteger(String str)
    {
        // Null is not an integer. Leading plus signs, spaces and digit separators are also
        // rejected.
        if (str == null)
        {
            return false;
        }
        Matcher isNum = DECIMAL_INTEGER.matcher(str);
        return isNum.matches();
    }

    /**
     * match the decimal(float) string
     * 
     * @param str
     *            string
     * @return is decimal?
     */
    public static boolean isDecimal(String str)
    {
        // Expects a non-null string. Integers such as "42" also count as decimals.
        Matcher isNum = DECIMAL_PATTERN.matcher(str);
        return isNum.matches();
    }

    /**
     * String is null or length=0 ?, don't forgot to trim ?
     * 
     * @param v
     *            string
     * @return empty string?
     */
    public static boolean isEmpty(String v)
    {
        // Whitespace counts as content, so " " is not empty.
        return v == null || v.length() == 0;
    }

    /**
     * is 'name.xxx.name2.xx.name3' string..
     * 
     * @param name
     *            variable name
     * @return true is
     */
    public static boolean isIdentifier(String name)
    {
        try
        {
            // Any name that makes the parser throw counts as not an identifier. A name counts only
            // when it parses to a Field.
            Factor f = ExpressionParser.parse(name);
            return (f instanceof Field);
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
