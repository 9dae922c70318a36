/*
 * Validates query field names and converts value elements into typed values.
 */
package net.sf.ixririo.data.impl;

import org.dom4j.Element;

public interface XmlQueryValueConverter {

    boolean isValidField(String fieldName);
    
    Object convert(String fieldName, Element value);
}
