/*
 * Checks that a result carrying its form and a layout as attachments survives each JSON and XML
 * data format. attached builds the shared result from DataJSONFormatTest and adds the form and the
 * layout order.default, loaded through a DefaultLayoutProvider and an XMLFormLayoutPortImpl. Each
 * format's text is inspected for the attachments and parsed back with assertResult, which shows
 * the data itself comes through unchanged.
 */
package net.sf.ixririo.data.format;

import static net.sf.ixririo.data.format.DataJSONFormatTest.EN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONObject;
import org.junit.Test;

import net.sf.ixririo.XMLFormPastport;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.data.format.v1.DataJSONFormatV1;
import net.sf.ixririo.data.format.v1.DataXMLFormatV1;
import net.sf.ixririo.data.format.v2.DataDocumentFormatV2;
import net.sf.ixririo.data.format.v2.DataJSONFormatV2;
import net.sf.ixririo.data.format.v2.DataXMLFormatV2;
import net.sf.ixririo.data.source.JSONResultSource;
import net.sf.ixririo.data.source.XMLResultSource;
import net.sf.ixririo.formlayout.impl.DefaultLayoutProvider;
import net.sf.ixririo.formlayout.impl.XMLFormLayoutPortImpl;
import net.sf.ixririo.util.FormUtils;

public class AttachmentFormatTest {

	/** The result of DataJSONFormatTest with its form and the layout "order.default" attached. */
	private static ResultData attached(XMLFormPastport p) {
		// The port needs a provider holding the layout file before getFormLayout can find
		// order.default.
		DefaultLayoutProvider layouts = new DefaultLayoutProvider();
		layouts.addFormLayoutFiles(Arrays.asList("classpath:/net/sf/ixririo/format/layout.xml"));
		XMLFormLayoutPortImpl port = new XMLFormLayoutPortImpl();
		port.setLayoutProvider(layouts);

		ResultData rd = DataJSONFormatTest.result(p);
		rd.getAttachments().addAttachment("form", rd.getForm());
		rd.getAttachments().addAttachment("layout", port.getFormLayout(EN, "order.default"));
		return rd;
	}

	@Test
	public void carriesFormAndLayoutInJsonAndXml() throws Exception {
		XMLFormPastport p = DataJSONFormatTest.pastport();
		ResultData rd = attached(p);

		// V1 with default options and V2 compact and typed; both must write the same attachments.
		for (String text : new String[] { p.format(EN, new DataJSONFormatV1(rd)),
				p.format(EN, new DataJSONFormatV2(rd, DataJSONFormatTest.options(true, true, 0))) }) {
			JSONObject atts = new JSONObject(text).getJSONObject("attachments");
			// The form appears under the key xmlform, not under the name form it was added with,
			// and the layout under xmlformlayout with its id.
			assertTrue(text, atts.has("xmlform"));
			assertEquals(text, "order.default", atts.getJSONObject("xmlformlayout").getString("id"));
			// The attachments must not disturb reading the data back.
			DataJSONFormatTest.assertResult(text, p.parse(EN, "order", new JSONResultSource(text)));
		}

		// XML carries the XMLForm as the text of an element named after the attachment; there is
		// no XML format for layouts
		for (String text : new String[] { p.format(EN, new DataXMLFormatV1(rd)), p.format(EN, new DataXMLFormatV2(rd)),
				FormUtils.documentToString(p.format(EN, new DataDocumentFormatV2(rd)), "UTF-8") }) {
			Element atts = DocumentHelper.parseText(text).getRootElement().element("attachments");
			// The element text is itself an XML document, parsed a second time so that it must be
			// well formed.
			assertNotNull(text, DocumentHelper.parseText(atts.elementText("form")).getRootElement());
			assertNull(text, atts.element("layout"));
			DataJSONFormatTest.assertResult(text, p.parse(EN, "order", new XMLResultSource(text)));
		}
	}
}
