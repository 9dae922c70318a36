/*
 * Checks that FormXMLFormat writes an XMLForm as XML. One test loads a configured form through
 * XMLFormPastport, while the other builds a form in code to test escaping. Both tests parse the
 * output again with dom4j rather than comparing text, so attribute order and whitespace do not
 * matter.
 */
package net.sf.ixririo.form.format;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Locale;

import net.sf.ixririo.XMLFormPastport;
import net.sf.ixririo.form.Field;
import net.sf.ixririo.form.Form;
import net.sf.ixririo.form.XMLForm;
import net.sf.ixririo.format.XMLConstants;
import net.sf.ixririo.impl.DefaultConfigurationProvider;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

public class FormXMLFormatTest {

	@Test
	public void formWithFieldsAndSubformsIsWrittenAsXML() throws Exception {
		XMLFormPastport pastport = new XMLFormPastport();
		((DefaultConfigurationProvider) pastport.getConfigurationProvider())
				.addConfigFiles(Arrays.asList("classpath:/net/sf/ixririo/form/order.xml"));
		XMLForm xf = pastport.getXMLForm(() -> Locale.ENGLISH, "order");

		Document doc = DocumentHelper.parseText(new FormXMLFormat(xf).getXML());

		Element root = doc.getRootElement();
		assertEquals(XMLConstants.FORMS, root.getName());
		assertEquals(XMLConstants.XMLFORM_CONFIG_NS, root.getNamespaceURI());
		// Two form elements are written: the root order form first, then orderLine, which its
		// lines subform refers to.
		assertEquals(2, root.elements("form").size());
		Element order = root.elements("form").get(0);
		assertEquals("order", order.attributeValue("name"));
		assertEquals(6, order.elements("field").size());
		// Positional access relies on field elements coming out in a fixed order, with total at
		// index 3.
		Element total = order.elements("field").get(3);
		assertEquals("total", total.attributeValue("name"));
		assertEquals("decimal", total.attributeValue("type"));
		assertEquals("Total", total.attributeValue("label"));
		assertEquals(4, total.elements("facet").size());
		assertEquals(3, total.elements("check").size());
		Element lines = order.element("subform");
		assertEquals("lines", lines.attributeValue("name"));
		assertEquals("orderLine", lines.attributeValue("form"));
		assertEquals("orderLine", root.elements("form").get(1).attributeValue("name"));
	}

	@Test
	public void markupInTextsIsEscaped() throws Exception {
		XMLForm xf = new XMLForm();
		Form form = new Form();
		form.setName("f");
		Field field = new Field();
		field.setName("a");
		field.setLabel("a < b & \"c\"");
		form.getFields().put("a", field);
		xf.getForms().put("f", form);
		// The form is both registered by name and set as the root form of the XMLForm.
		xf.setRootForm(form);

		Document doc = DocumentHelper.parseText(new FormXMLFormat(xf).getXML());

		// The label comes back unchanged after parsing, so <, & and the double quote were escaped
		// in the written attribute.
		assertEquals("a < b & \"c\"", doc.getRootElement().element("form").element("field").attributeValue("label"));
	}
}
