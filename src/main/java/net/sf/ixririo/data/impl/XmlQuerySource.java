/*
 * Parses an XML query document with dom4j into a new Query, walking the root's direct children. A
 * child named head feeds paging settings into the SourceInfos, and every other child is handed to
 * parseBody with the parse context and form. Nested elements inside head or body are not visited.
 */
package net.sf.ixririo.data.impl;

import java.util.Iterator;

import net.sf.ixririo.data.SourceInfos;
import net.sf.ixririo.data.SourceParseContext;
import net.sf.ixririo.form.Form;
import net.sf.ixririo.format.XMLConstants;
import net.sf.ixririo.query.Query;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public class XmlQuerySource {

    public static Query parseQuery(SourceInfos infos, SourceParseContext parseContext, Form form, InputSource xmlData) throws Exception {
        SAXReader reader = new SAXReader(); 
        // reject DOCTYPE declarations so no external entities are resolved
        reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = reader.read(xmlData);
        
        Query query = new Query();
        Element root = doc.getRootElement();        
        for (Iterator it = root.elementIterator(); it.hasNext(); ) {
            Element e = (Element) it.next();
            // Only the local tag name is compared, so a head element in any namespace matches, and
            // any other name, not just body, takes the body path.
            if (XMLConstants.HEAD.equals(e.getName())) { //head
                parseHead(infos, e);
            } else { //body
                parseBody(parseContext, form, e);
            }
        }
        
        return query;
    }
    
    private static void parseHead(SourceInfos infos, Element head) {
        for (Iterator it = head.elementIterator(); it.hasNext(); ) { 
            Element e = (Element) it.next();
            String tag = e.getName();
            if (XMLConstants.FIRST_RESULT.equals(tag)) {
                // Integer.parseInt throws NumberFormatException on non-numeric or
                // whitespace-padded text such as "10 ", which propagates out of parseQuery; head
                // children with other tags are skipped.
                infos.setFirstResult(Integer.parseInt(e.getText()));
            } else if (XMLConstants.MAX_RESULTS.equals(tag)) {
                infos.setMaxResults(Integer.parseInt(e.getText()));
            }
        }
    }
    
    private static void parseBody(SourceParseContext parseContext, Form form, Element body) {
        for (Iterator it = body.elementIterator(); it.hasNext(); ) {
            Element e = (Element) it.next();
            e.getName();
        }
    }
}
