/*
 * Holds the locale, base type and function providers given at construction and turns form objects
 * into text or JSON attachments. An XMLForm goes through FormXMLFormat and comes back either as
 * its XML text or as a JSON tree of its root element, wrapped in a DataJSONAttachment tagged
 * ATTACHMENT_FORM. A FormLayout becomes a DataJSONAttachment tagged ATTACHMENT_FORMLAYOUT from
 * FormLayoutJSONFormat. Any other pairing of attachment and requested type gives null.
 */
package net.sf.ixririo.data.impl;

import java.util.Iterator;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.data.DataFormatContext;
import net.sf.ixririo.data.format.DataJSONAttachment;
import net.sf.ixririo.expression.fun.FunctionProvider;
import net.sf.ixririo.form.XMLForm;
import net.sf.ixririo.form.format.FormXMLFormat;
import net.sf.ixririo.format.JSONConstants;
import net.sf.ixririo.formlayout.component.FormLayout;
import net.sf.ixririo.formlayout.format.FormLayoutJSONFormat;
import net.sf.ixririo.type.BaseTypeProvider;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.json.JSONObject;

/**
 * Format context created by XMLFormPastport.format. Attachments: an XMLForm gives its XML (String
 * asked) or its JSON under "xmlform" (DataJSONAttachment asked); a FormLayout gives its JSON under
 * "xmlformlayout"; anything else gives null.
 */
public class DataFormatContextImpl implements DataFormatContext {

	private LocaleContext localeContext;
	private BaseTypeProvider baseTypeProvider;
	private FunctionProvider functionProvider;

	public DataFormatContextImpl(LocaleContext localeContext, BaseTypeProvider baseTypeProvider,
			FunctionProvider functionProvider) {
		this.localeContext = localeContext;
		this.baseTypeProvider = baseTypeProvider;
		this.functionProvider = functionProvider;
	}

	@Override
	public LocaleContext getLocaleContext() {
		return localeContext;
	}

	@Override
	public BaseTypeProvider getBaseTypeProvider() {
		return baseTypeProvider;
	}

	@Override
	public FunctionProvider getFunctionProvider() {
		return functionProvider;
	}

	@Override
	public <T> T formatAttachment(String contentType, Object attachment, Class<T> resultType) {
		if (attachment instanceof XMLForm) {
			FormXMLFormat fmt = new FormXMLFormat((XMLForm) attachment);
			if (resultType == String.class) {
				return resultType.cast(fmt.getXML());
			}
			if (resultType == DataJSONAttachment.class) {
				// The JSON is rebuilt from the dom4j tree by elementToJSON rather than taken from
				// the XML text.
				String json = elementToJSON(fmt.getDocument().getRootElement()).toString();
				return resultType.cast(new DataJSONAttachment(JSONConstants.ATTACHMENT_FORM, json));
			}
		} else if (attachment instanceof FormLayout && resultType == DataJSONAttachment.class) {
			String json = new FormLayoutJSONFormat((FormLayout) attachment).getJSONString();
			return resultType.cast(new DataJSONAttachment(JSONConstants.ATTACHMENT_FORMLAYOUT, json));
		}
		return null;
	}

	/**
	 * Attributes become members; child elements are grouped by tag into arrays.
	 */
	private static JSONObject elementToJSON(Element elem) {
		// Only attributes and child elements are copied; the text content of an element is
		// dropped.
		JSONObject obj = new JSONObject();
		for (Iterator<Attribute> it = elem.attributeIterator(); it.hasNext();) {
			Attribute att = it.next();
			obj.put(att.getName(), att.getValue());
		}
		for (Iterator<Element> it = elem.elementIterator(); it.hasNext();) {
			Element child = it.next();
			// JSONObject.append always makes an array, so one child still yields a list: <form
			// a="1"><f/><f/></form> becomes {"a":"1","f":[{},{}]}. If an attribute already holds
			// the same name as a child tag, append throws a JSONException because the existing
			// value is not an array.
			obj.append(child.getName(), elementToJSON(child));
		}
		return obj;
	}
}
