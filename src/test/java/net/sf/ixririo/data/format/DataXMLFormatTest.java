/*
 * Checks that each XML writer, in both versions, encodes the shared sample result from
 * DataJSONFormatTest so that the pastport reads it back unchanged through XMLResultSource. The
 * writers are the string writers, the dom4j writers and the W3C document writers. Each text is
 * parsed with dom4j to check the version attribute and how a field's text and a subform's summary
 * are placed. Other tests cover the v2 body shape for a single result and a field whose text is
 * null.
 */
package net.sf.ixririo.data.format;

import static net.sf.ixririo.data.format.DataJSONFormatTest.EN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

import net.sf.ixririo.XMLFormPastport;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.data.format.v1.DataDocumentFormatV1;
import net.sf.ixririo.data.format.v1.DataDom4jFormatV1;
import net.sf.ixririo.data.format.v1.DataXMLFormatV1;
import net.sf.ixririo.data.format.v2.DataDocumentFormatV2;
import net.sf.ixririo.data.format.v2.DataDom4jFormatV2;
import net.sf.ixririo.data.format.v2.DataXMLFormatV2;
import net.sf.ixririo.data.source.XMLResultSource;
import net.sf.ixririo.util.FormUtils;

public class DataXMLFormatTest {

	@Test
	public void writesResultAsXmlDom4jAndW3cAndReadsItBack() throws Exception {
		XMLFormPastport p = DataJSONFormatTest.pastport();
		ResultData rd = DataJSONFormatTest.result(p);

		// The entries alternate v1 and v2, so the version can be told from the index alone: index
		// 3 is DataDom4jFormatV2 and must carry "2.0".
		String[] texts = {
				p.format(EN, new DataXMLFormatV1(rd)),
				p.format(EN, new DataXMLFormatV2(rd)),
				p.format(EN, new DataDom4jFormatV1(rd)).asXML(),
				p.format(EN, new DataDom4jFormatV2(rd)).asXML(),
				FormUtils.documentToString(p.format(EN, new DataDocumentFormatV1(rd)), "UTF-8"),
				FormUtils.documentToString(p.format(EN, new DataDocumentFormatV2(rd)), "UTF-8") };
		for (int i = 0; i < texts.length; i++) {
			// Even indices are v1 writers, odd ones v2; for example i = 4 is DataDocumentFormatV1,
			// so 4 % 2 == 0 gives "1.0".
			String version = i % 2 == 0 ? "1.0" : "2.0";
			String what = "format " + i + " (" + version + ")";
			Element root = DocumentHelper.parseText(texts[i]).getRootElement();
			assertEquals(what, version, root.attributeValue("version"));
			// the text field travels as the text attribute of its field, the summary on the subform
			Element order = (Element) root.element("body").elements().get(0);
			assertEquals(what, "Alpha", order.element("name").attributeValue("text"));
			assertEquals(what, "5", order.element("items").attributeValue("summary"));

			DataJSONFormatTest.assertResult(what, p.parse(EN, "order", new XMLResultSource(texts[i])));
		}
	}

	@Test
	public void namesV2RowsAfterTheirFormAndWritesASingleResultAsTheBody() throws Exception {
		XMLFormPastport p = DataJSONFormatTest.pastport();
		ResultData rd = DataJSONFormatTest.result(p);
		Element body = p.format(EN, new DataDom4jFormatV2(rd)).getRootElement().element("body");
		assertEquals("sequence", body.attributeValue("type"));
		Element items = body.element("order").element("items");
		assertEquals(2, items.elements("item").size());

		// With the single flag set, the v2 writer puts the one row's own attributes on body itself
		// ("object", id "R1") instead of nesting rows under a "sequence" body.
		rd.getResultInfos().setSingle(true);
		String text = p.format(EN, new DataXMLFormatV2(rd));
		body = DocumentHelper.parseText(text).getRootElement().element("body");
		assertEquals("object", body.attributeValue("type"));
		assertEquals("R1", body.attributeValue("id"));

		ResultData back = p.parse(EN, "order", new XMLResultSource(text));
		// Even when written as a single result, the text reads back as a list with one row.
		assertEquals(1, back.getData().size());
		assertEquals("Alpha", ((Map) back.getData().get(0)).get("nameText"));
	}

	@Test
	public void writesNoTextAttributeForANullText() throws Exception {
		XMLFormPastport p = DataJSONFormatTest.pastport();
		ResultData rd = DataJSONFormatTest.result(p);
		((Map) rd.getData().get(0)).put("nameText", null);
		// The field's value "A" is still written as element text; only the text attribute is
		// dropped, and reading back gives null rather than an empty string.
		for (String text : new String[] { p.format(EN, new DataXMLFormatV1(rd)), p.format(EN, new DataXMLFormatV2(rd)) }) {
			Element order = (Element) DocumentHelper.parseText(text).getRootElement().element("body").elements().get(0);
			assertEquals(text, "A", order.elementText("name"));
			assertNull(text, order.element("name").attribute("text"));
			assertNull(text, ((Map) p.parse(EN, "order", new XMLResultSource(text)).getData().get(0)).get("nameText"));
		}
	}
}
