/*
 * Parses a formless version 1 XML document, read through dom4j, into SourceData. The root must
 * have a head element, whose bodytype child selects how the body is read: invalidform and query
 * defer to XmlDataHelper, and flat turns each child element of body into a record whose child
 * elements are fields or nested lists. Any other bodytype returns without setting data, with only
 * the head infos filled. Records are HashMaps unless a class is given, and each gets a SourceInfo
 * from the same SourceInfos the head was parsed into.
 */
package net.sf.ixririo.data.source.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.ixririo.data.DataHelper;
import net.sf.ixririo.data.DataSource;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.InvalidForm;
import net.sf.ixririo.data.SourceData;
import net.sf.ixririo.data.SourceInfo;
import net.sf.ixririo.data.SourceInfos;
import net.sf.ixririo.data.SourceParseContext;
import net.sf.ixririo.data.Status;
import net.sf.ixririo.data.impl.ParseDataSourceInfosImpl;
import net.sf.ixririo.data.impl.SourceHelper;
import net.sf.ixririo.data.impl.XmlDataHelper;
import net.sf.ixririo.data.impl.XmlQueryValueConverter;
import net.sf.ixririo.impl.DefaultBaseTypeProvider;
import net.sf.ixririo.query.Query;
import net.sf.ixririo.type.BaseTypeProvider;
import net.sf.ixririo.util.FormUtils;

import org.dom4j.Document;
import org.dom4j.Element;

public class FormlessXMLDataSourceV1 implements DataSource<SourceData> {
    /**
     * Used by the static parse methods; the instance parse takes the context's provider instead.
     */
    private static DefaultBaseTypeProvider defaultBaseTypeProvider = new DefaultBaseTypeProvider();
    private Document _document;
    private Class _clazz = HashMap.class;

    public FormlessXMLDataSourceV1(Document document) {
        _document = document;
    }

    public FormlessXMLDataSourceV1(Class cls, Document document) {
        _clazz = cls;
        _document = document;
    }

    public SourceData parse(SourceParseContext parseContext) throws DataSourceException {
        return parseXmlSourceData(_document, _clazz, parseContext.getBaseTypeProvider());
    }

    /**
     * No checked exception is declared because parseSourceData wraps every failure. The instance
     * parse throws a missing head as a DataSourceException.
     */
    public static SourceData parse(Document document) {
        return parseSourceData(document, HashMap.class, defaultBaseTypeProvider);
    }

    public static SourceData parse(Class cls, Document document) {
        return parseSourceData(document, cls, defaultBaseTypeProvider);
    }

    private static SourceData parseSourceData(Document document, Class cls, BaseTypeProvider typeProvider) {
        try {
            return parseXmlSourceData(document, cls, typeProvider);
        } catch (Exception e) {
            // The cause is dropped; only its localized message is kept in the new exception.
            throw new IllegalArgumentException(e.getLocalizedMessage());
        }
    }

    private static SourceData parseXmlSourceData(Document document, Class cls, BaseTypeProvider typeProvider) throws DataSourceException {
        SourceData main = new SourceData();
        // The version is set on main's own SourceInfos, which the head parser and the flat records
        // then fill.
        main.getSourceInfos().setVersion("1.0");
        Element root = document.getRootElement();
        Element header = root.element("head");

        if (header == null) {
            throw new DataSourceException("Invalid data format: must have head element", new InvalidForm[0]);
        }

        SourceInfos infos = main.getSourceInfos();
        XmlDataHelper.parseSourceInfos(header, new ParseDataSourceInfosImpl(infos));

        // elementText gives null when head has no bodytype child, and null matches none of the
        // branches below.
        String bodyType = header.elementText("bodytype");
        Element body = root.element("body");
        // No body means the SourceData carries only the head infos.
        if (body == null) {
            return main;
        }
        if ("invalidform".equals(bodyType)) {
            List invalids = XmlDataHelper.parseInvalidForms(body.elements());
            main.setData(invalids);
            return main;
        } else if ("query".equals(bodyType)) {
            // Every field is accepted and each value is the element's text, so query values stay
            // strings.
            XmlQueryValueConverter converter = new XmlQueryValueConverter() {
                public boolean isValidField(String fieldName) {
                    return true;
                }

                public Object convert(String fieldName, Element value) {
                    return value.getText();
                }
            };
            Query q = XmlDataHelper.parseQuery(converter, body);
            // The query is appended to the list main already holds rather than replacing it.
            main.getData().add(q);
            return main;
        } else if ("flat".equals(bodyType)) {

            // Each child element of body becomes one record at level 0 with no parent.
            List list = parseFlatList(0, null, body.elements(), cls, main.getSourceInfos(), typeProvider);
            main.setData(list);
            return main;
        }
        return main;
    }

    private static List parseFlatList(int level, Object parent, List<Element> array, Class cls,
                                      SourceInfos infos, BaseTypeProvider typeProvider) {
        List result = new ArrayList(array.size());
        for (int i = 0; i < array.size(); i++) {
            result.add(parseFlatObject(level, parent, array.get(i), cls, infos, typeProvider));
        }
        return result;
    }

    private static Object parseFlatObject(int level, Object parent, Element srcObj, Class cls,
                                          SourceInfos infos, BaseTypeProvider typeProvider) {
        Object resultObj = DataHelper.createObject(cls);
        SourceInfo info = infos.createSourceInfo(resultObj);
        // The id and status come from attributes; empty values are ignored, so the record then
        // keeps no id or status.
        String id = XMLDataSourceV1Parser.attr(srcObj, "id");
        if (!FormUtils.isEmpty(id)) {
            info.setId(id);
        }
        String st = XMLDataSourceV1Parser.attr(srcObj, "status");
        if (!FormUtils.isEmpty(st)) {
            info.setStatus(Status.valueOf(st));
        }

        List<Element> fieldEles = srcObj.elements();
        for (int f = 0; f < fieldEles.size(); f++) {
            Element fieldEle = fieldEles.get(f);
            String name = fieldEle.getName();
            List<Element> childFieldEles = fieldEle.elements();
            // An element with child elements is a nested list whose children are the records; for
            // beans the property class is the record class and a field without one is skipped,
            // while map records pass their own class down.
            if (childFieldEles.size() > 0) {
                Class newCls = cls;
                if (!(resultObj instanceof Map)) {
                    newCls = FormUtils.getBeanPropertyClass(cls, name);
                    if (newCls == null) {
                        continue;
                    }
                }
                List value = parseFlatList(level + 1, resultObj, childFieldEles, newCls, infos, typeProvider);
                DataHelper.setValue(resultObj, name, value);
            } else {
                // A leaf element's text, with "" turned into null, is the field value.
                String v = fieldEle.getText();
                SourceHelper.setFieldValue(typeProvider, resultObj, name, null, empty(v));
            }
        }
        return resultObj;
    }

    private static String empty(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        return str;
    }
}
