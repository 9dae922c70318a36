/*
 * Loads key-to-text tables from XML resources beside a given class and answers lookups by locale
 * with fallback. A locale's table comes from a file named after the base name and that locale, is
 * parsed on the first request for that locale, and is kept in _resource. getString tries each
 * fallback level of the requested locale in order before the root table.
 */
package net.sf.ixririo.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/***
 * <b>使用Xml实现的ResourceBundle</b><br>
 *
 * @see net.sf.ixririo.util.MessageUtil
 */
public class XMLResourceBundle {

    Class _clazz;
    String _baseName;
    Locale _default = null;
    /**
     * Locales already tried, so a locale with no files is not searched for again on every lookup.
     */
    Set _finded = Collections.synchronizedSet(new HashSet());
    /**
     * Map from Locale to its key-to-text map; a locale is present only if its file was found and
     * parsed.
     */
    Map _resource = Collections.synchronizedMap(new HashMap(5));
    private static Logger _logger = LoggerFactory
            .getLogger(XMLResourceBundle.class);

    public XMLResourceBundle(Class clazz, String baseName) {
        _clazz = clazz;
        _baseName = baseName;
        _default = Locale.ROOT;

        // The base file is stored under Locale.ROOT, so the file of every language, English
        // included, is read beside it; it serves as the last fallback in getString.
        parseXMLFile(_default, _baseName + ".xml");
    }

    public String getString(Locale locale, String key) {
        checkResource(locale);
        List loces = FormUtils.parseLocaleLevel(locale);
        for (int i = 0; i < loces.size(); i++) {
            String entry = getStringFromMap(loces.get(i), key);
            if (entry != null) return entry;
        }
        return getStringFromMap(_default, key);
    }

    public Set getKeys() {
        if (_resource.containsKey(_default)) {
            return ((Map) _resource.get(_default)).keySet();
        }
        return new HashSet();
    }

    private String getStringFromMap(Object loc, String key) {
        if (_resource.containsKey(loc)) {
            Map entrys = (Map) _resource.get(loc);
            return (String) entrys.get(key);
        }
        return null;
    }

    private void checkResource(Locale locale) {
        // Checked once without the lock for speed and again inside it, since another thread may
        // have loaded the locale meanwhile.
        if (_resource.containsKey(locale) || _finded.contains(locale)) return;
        synchronized (_finded) {
            if (_resource.containsKey(locale)) return;
            parseLocaleFile(locale);
            _finded.add(locale);
        }
    }

    private void parseLocaleFile(Locale locale) {
        List loces = FormUtils.parseLocaleLevel(locale);
        for (int i = 0; i < loces.size(); i++) {
            if (_resource.containsKey(loces.get(i))) continue;
            // For example, base name message and a level of Locale.CHINA give the resource name
            // message_zh_CN.xml.
            parseXMLFile((Locale) loces.get(i), _baseName + "_"
                    + loces.get(i) + ".xml");
        }
    }

    private void parseXMLFile(Locale locale, String filename) {
        // A relative name resolves against the package of _clazz, and try-with-resources closes
        // the stream.
        try (InputStream is = _clazz.getResourceAsStream(filename)) {
            // A missing file is not an error: nothing is stored, and lookups fall through to the
            // next level.
            if (is == null) return;
            Document doc = FormUtils.parseDocument(new InputSource(is));
            _resource.put(locale, parseEntrys(doc));
        } catch (SAXException e) {
            _logger.error(e.getMessage(), e);
            // Malformed XML fails the call, which in the constructor means the bundle cannot be
            // created.
            throw new RuntimeException(e.getLocalizedMessage(), e);
        } catch (IOException e) {
            _logger.debug(e.getMessage(), e);
        }
    }

    private Map parseEntrys(Document doc) {
        NodeList entrys = doc.getElementsByTagName("entry");
        int size = entrys.getLength();
        Map result = new HashMap();
        for (int i = 0; i < size; i++) {
            Element elem = (Element) entrys.item(i);
            // Each "entry" element is stored under its "key" attribute; a later entry with the
            // same key replaces an earlier one.
            result.put(elem.getAttribute("key"), FormUtils.getElementValue(
                    elem, ""));
        }
        return result;
    }

}
