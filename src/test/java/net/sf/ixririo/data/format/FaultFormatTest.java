/*
 * Checks that a fault carrying nested invalid forms survives a round trip. The fault is taken from
 * a parse that fails on bad JSON, written with the JSON writers of both versions and the XML and
 * document writers, and read back through JSONResultSource or XMLResultSource. The fault code,
 * fault string and the tree of invalid forms and fields must come back the same from each of the
 * five texts. A second test reads strings built by the static buildError and buildKeyValue
 * helpers, whose values contain quotes.
 */
package net.sf.ixririo.data.format;

import static net.sf.ixririo.data.format.DataJSONFormatTest.EN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Map;

import org.junit.Test;

import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.XMLFormPastport;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.InvalidField;
import net.sf.ixririo.data.InvalidForm;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.data.format.v1.DataJSONFormatV1;
import net.sf.ixririo.data.format.v1.DataXMLFormatV1;
import net.sf.ixririo.data.format.v2.DataDocumentFormatV2;
import net.sf.ixririo.data.format.v2.DataJSONFormatV2;
import net.sf.ixririo.data.format.v2.DataXMLFormatV2;
import net.sf.ixririo.data.source.JSONDataSource;
import net.sf.ixririo.data.source.JSONResultSource;
import net.sf.ixririo.data.source.XMLResultSource;
import net.sf.ixririo.util.FormUtils;

public class FaultFormatTest {

	/**
	 * Finds an invalid field by name with a linear search. If the field is missing, JUnit's fail
	 * throws an AssertionError, so the trailing return only satisfies the compiler.
	 */
	private static InvalidField field(InvalidForm form, String name) {
		for (InvalidField f : form.getInvalidFields())
			if (name.equals(f.getName()))
				return f;
		fail("no invalid field " + name);
		return null;
	}

	@Test
	public void writesAParseFaultAsJsonAndXmlAndReadsItBack() throws Exception {
		XMLFormPastport p = DataJSONFormatTest.pastport();
		XMLFormException fault = null;
		try {
			// The test expects this request to fail with errors on row S1's id and on the qty of
			// its nested items row S2.
			p.parse(EN, "order", new JSONDataSource("{\"version\":\"1.0\",\"head\":{\"bodytype\":\"flat\"},"
					+ "\"body\":[{\"@id\":\"S1\",\"id\":\"x\",\"items\":[{\"@id\":\"S2\",\"qty\":\"bad\"}]}]}"));
			fail("the request is invalid");
		} catch (DataSourceException e) {
			// Only the invalid forms are taken from the caught exception; the code "c.data" and
			// the string "Invalid data" are chosen here and must come back exactly.
			fault = new XMLFormException("c.data", "Invalid data", e.getInvalidForms());
		}

		String[] json = { p.format(EN, new DataJSONFormatV1(fault)), p.format(EN, new DataJSONFormatV2(fault)) };
		String[] xml = { p.format(EN, new DataXMLFormatV1(fault)), p.format(EN, new DataXMLFormatV2(fault)),
				FormUtils.documentToString(p.format(EN, new DataDocumentFormatV2(fault)), "UTF-8") };
		// The first two results come from the JSON texts and the last three from the XML texts, so
		// "format 3" in a failure message means the v2 XML string.
		ResultData[] back = { p.parse(EN, "order", new JSONResultSource(json[0])),
				p.parse(EN, "order", new JSONResultSource(json[1])), p.parse(EN, "order", new XMLResultSource(xml[0])),
				p.parse(EN, "order", new XMLResultSource(xml[1])), p.parse(EN, "order", new XMLResultSource(xml[2])) };
		for (int i = 0; i < back.length; i++) {
			String what = "format " + i;
			XMLFormException e = back[i].getException();
			assertNotNull(what, e);
			assertEquals(what, "c.data", e.getFaultCode());
			assertEquals(what, "Invalid data", e.getFaultString());
			assertEquals(what, 1, e.getInvalidForms().length);
			InvalidForm form = e.getInvalidForms()[0];
			assertEquals(what, "S1", form.getId());
			// S1 carries two invalid fields: id with its own error, and items, which carries no
			// error of its own but holds the invalid nested form S2.
			assertEquals(what, 2, form.getInvalidFields().length);
			assertNotNull(what, field(form, "id").getError());
			InvalidForm[] items = field(form, "items").getInvalidForms();
			assertEquals(what, 1, items.length);
			assertEquals(what, "S2", items[0].getId());
			assertNotNull(what, field(items[0], "qty").getError());
		}
	}

	@Test
	public void handBuiltErrorAndKeyValueTextsReadBack() throws Exception {
		XMLFormPastport p = DataJSONFormatTest.pastport();
		// The message contains double quotes, so both builders must escape them for the text to
		// read back equal.
		for (String text : new String[] { DataJSONFormatV1.buildError("c.x", "No \"way\""),
				DataJSONFormatV2.buildError("c.x", "No \"way\"") }) {
			XMLFormException e = p.parse(EN, "order", new JSONResultSource(text)).getException();
			assertEquals(text, "c.x", e.getFaultCode());
			assertEquals(text, "No \"way\"", e.getFaultString());
			assertEquals(text, 0, e.getInvalidForms().length);
		}

		// Each helper is called both without and with a leading boolean; all four texts must read
		// back as a successful result with code "ok", string "done" and one row whose "note" keeps
		// its quotes.
		for (String text : new String[] { DataJSONFormatV1.buildKeyValue("note", "v \"1\"", "done"),
				DataJSONFormatV1.buildKeyValue(false, "note", "v \"1\"", "done"),
				DataJSONFormatV2.buildKeyValue("note", "v \"1\"", "done"),
				DataJSONFormatV2.buildKeyValue(false, "note", "v \"1\"", "done") }) {
			ResultData rd = p.parse(EN, "order", new JSONResultSource(text));
			assertNull(text, rd.getException());
			assertEquals(text, "ok", rd.getResultInfos().getFaultCode());
			assertEquals(text, "done", rd.getResultInfos().getFaultString());
			assertEquals(text, 1, rd.getData().size());
			assertEquals(text, "v \"1\"", ((Map) rd.getData().get(0)).get("note"));
		}
	}
}
