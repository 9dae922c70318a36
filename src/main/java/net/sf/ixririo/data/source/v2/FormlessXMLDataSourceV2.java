/*
 * Turns a dom4j document with a head element and an optional body element into SourceData. The
 * head fills the source infos, and the head's bodytype text picks how the body is read: as invalid
 * forms, as a query whose values stay element text, or as "flat" objects built as instances of a
 * given class. Flat parsing recurses: parseFlatList maps each element through parseFlatObject,
 * which creates an object, registers it in the shared SourceInfos with an optional id and status,
 * and fills its fields from child elements, descending for object and sequence fields. A missing
 * body or any other bodytype yields a result carrying only the head infos.
 */
package net.sf.ixririo.data.source.v2;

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
import net.sf.ixririo.data.impl.ValueTextPair;
import net.sf.ixririo.data.impl.XmlDataHelper;
import net.sf.ixririo.data.impl.XmlQueryValueConverter;
import net.sf.ixririo.impl.DefaultBaseTypeProvider;
import net.sf.ixririo.query.Query;
import net.sf.ixririo.type.BaseTypeProvider;
import net.sf.ixririo.util.FormUtils;

import org.dom4j.Document;
import org.dom4j.Element;

public class FormlessXMLDataSourceV2 implements DataSource<SourceData> {

    /**
     * Used by the static parse methods, which have no parse context to supply a type provider.
     */
    private static DefaultBaseTypeProvider defaultBaseTypeProvider = new DefaultBaseTypeProvider();

    private Document _document;

    /**
     * Class instantiated for each flat object, HashMap unless a constructor gives another; nested
     * fields of bean targets use the property's class instead.
     */
    private Class _clazz = HashMap.class;

    public FormlessXMLDataSourceV2(Document document) {
        this._document = document;
    }

    public FormlessXMLDataSourceV2(Class clazz, Document document) {
        this._clazz = clazz;
        this._document = document;
    }

    /**
     * Takes the type provider from the context, and a missing head reaches the caller as a
     * DataSourceException.
     */
    public SourceData parse(SourceParseContext parseContext) throws DataSourceException {
        return parseXmlSourceData(_document, this._clazz, parseContext.getBaseTypeProvider());
    }

    public static SourceData parse(Document document)  {
        return parseSourceData(document, HashMap.class, defaultBaseTypeProvider);
    }

    public static SourceData parse(Class clazz, Document document)  {
        return parseSourceData(document, clazz, defaultBaseTypeProvider);
    }

    /**
     * Every failure, including a missing head, reaches callers of the static parse methods as an
     * IllegalArgumentException carrying only the message text. That is why they declare no checked
     * exception; the instance parse throws a missing head as a DataSourceException.
     */
    private static SourceData parseSourceData(Document document, Class clazz, BaseTypeProvider typeProvider) {
        try {
            return parseXmlSourceData(document, clazz, typeProvider);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getLocalizedMessage());
        }
    }

    private static SourceData parseXmlSourceData(Document document, Class clazz, BaseTypeProvider typeProvider)
        throws DataSourceException {
        SourceData main = new SourceData();
        main.getSourceInfos().setVersion("2.0");

        // ====== 处理head部分 ========
        final Element root = document.getRootElement();

        final Element header = root.element("head");
        // The head is required because the source infos and the body type both come from it.
        if (header == null) {
            throw new DataSourceException("Invalid data format: must have head element", new InvalidForm[0]);
        }
        SourceInfos infos = main.getSourceInfos();
        final ParseDataSourceInfosImpl parseInfosHelper = new ParseDataSourceInfosImpl(infos);

        // 解析 head内容
        XmlDataHelper.parseSourceInfos(header, parseInfosHelper);

        // Read from the head, not the body; if absent it is null, no branch below matches, and
        // only the infos are returned.
        String bodyType = header.elementText("bodytype");

        // =======处理body部分========
        final Element body = root.element("body");
        // A missing body is not an error; the result keeps only what the head supplied.
        if (body == null) {
            return main;
        }

        // invalidform
        if ("invalidform".equals(bodyType)) {
            // Replaces the data list with the parsed invalid forms.
            List invalids = XmlDataHelper.parseInvalidForms(body.elements());
            main.setData(invalids);
            return main;
        }

        // query
        if ("query".equals(bodyType)) {
            // Accepts every field name and keeps the raw element text, so query values are never
            // type-converted here.
            XmlQueryValueConverter converter = new XmlQueryValueConverter() {
                public boolean isValidField(String fieldName) {
                    return true;
                }

                public Object convert(String fieldName, Element value) {
                    return value.getText();
                }
            };

            Query query = XmlDataHelper.parseQuery(converter, body);
            // Appends to the existing data list instead of replacing it.
            main.getData().add(query);
            return main;
        }

        if ("flat".equals(bodyType)) {
            List<Element> eles = body.elements();
            // With type="object" the body itself is the single object and its children become its
            // fields, e.g. <body type="object"><name>a</name></body> gives a one-item list whose
            // object has name "a".
            final String type = body.attributeValue("type");

            if ("object".equals(type)) {
                eles = new ArrayList(1);
                eles.add(body);
            }

            // Top-level objects start at level 0 with no parent.
            List list = parseFlatList(0, null, eles, clazz, main.getSourceInfos(), typeProvider);
            main.setData(list);
        }

        return main;
    }

    /**
     * Keeps element order, so result index i matches array index i; an empty array gives an empty
     * list.
     */
    private static List parseFlatList(int level, Object parent, List<Element> array, Class clazz, SourceInfos infos, BaseTypeProvider typeProvider) {
        List result = new ArrayList(array.size());

        for (int i = 0; i < array.size(); i++) {
            result.add(parseFlatObject(level, parent, array.get(i), clazz, infos, typeProvider));
        }

        return result;
    }

    private static Object parseFlatObject(int level, Object parent, Element srcObj, Class clazz, SourceInfos infos, BaseTypeProvider typeProvider) {
        Object resultObj = DataHelper.createObject(clazz);
        SourceInfo info = infos.createSourceInfo(resultObj);

        String id = XMLDataSourceV2Parser.attr(srcObj, "id");
        if (!FormUtils.isEmpty(id)) {
            info.setId(id);
        }

        String statusText = XMLDataSourceV2Parser.attr(srcObj, "status");
        if (!FormUtils.isEmpty(statusText)) {
            // The status text must match a Status constant name exactly; otherwise valueOf throws
            // IllegalArgumentException.
            info.setStatus(Status.valueOf(statusText));
        }

        List<Element> fieldEles = srcObj.elements();
        for (int f = 0; f < fieldEles.size(); f++) {
            Element fieldEle = fieldEles.get(f);

            final String name = fieldEle.getName();
            String type = fieldEle.attributeValue("type");

            final List<Element> childFieldEles = fieldEle.elements();

            // Each child becomes a ValueTextPair when it has a text attribute, even an empty one,
            // a plain string when it has only content, and is skipped when it has neither, e.g. <v
            // text="Red">1</v> gives pair(1, Red), <v>2</v> gives "2", and <v/> is dropped.
            if ("values".equals(type)) {
                List values = new ArrayList(childFieldEles.size());
                for (int m = 0; m < childFieldEles.size(); m++) {
                    final Element elem = childFieldEles.get(m);
                    String text = elem.attributeValue("text");
                    String val = empty(elem.getText());
                    if (text != null) {
                        values.add(new ValueTextPair(val, text));
                    } else if (val != null) {
                        values.add(val);
                    }
                }

                FormlessJSONDataSourceV2Parser.setFieldValue(typeProvider, resultObj, name, values);
            } else if ("object".equals(type)) {
                // bean targets use the property's class; unknown properties are skipped
                Class newCls = clazz;
                // Map targets reuse the same class for nested objects, so a map tree stays all
                // maps.
                if (!(resultObj instanceof Map)) {
                    newCls = FormUtils.getBeanPropertyClass(clazz, name);
                    if (newCls == null) {
                        continue;
                    }
                }

                // The nested object keeps the same level and is registered in the same infos as
                // its parent.
                final Object objData = parseFlatObject(level, resultObj, fieldEle, newCls, infos, typeProvider);
                FormlessJSONDataSourceV2Parser.setFieldValue(typeProvider, resultObj, name, objData);
            } else if ("sequence".equals(type)) {
                Class newCls = clazz;
                if (!(resultObj instanceof Map)) {
                    newCls = FormUtils.getBeanPropertyClass(clazz, name);
                    if (newCls == null) {
                        continue;
                    }
                }
                // Items go one level deeper with the current object as parent, and the list is set
                // through DataHelper.setValue rather than the type provider.
                List value = parseFlatList(level + 1, resultObj, childFieldEles, newCls, infos, typeProvider);
                DataHelper.setValue(resultObj, name, value);
            } else {
                String val = empty(fieldEle.getText());
                // Unlike the values branch, an empty text attribute counts as absent here, e.g.
                // <age text="">30</age> sets the plain value "30".
                String text = empty(fieldEle.attributeValue("text"));

                if (text != null) {
                    FormlessJSONDataSourceV2Parser.setFieldValue(typeProvider, resultObj, name,
                            new ValueTextPair(val, text));
                } else if (val != null) {
                    FormlessJSONDataSourceV2Parser.setFieldValue(typeProvider, resultObj, name, val);
                }
            }
        }

        return resultObj;
    }

    /**
     * Maps the empty string to null so empty content and absent content are treated alike.
     */
    private static String empty(String value) {
        if (value == null || value.length() == 0) {
            return null;
        }

        return value;
    }
}
