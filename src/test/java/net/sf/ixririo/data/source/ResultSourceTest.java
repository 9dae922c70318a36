/*
 * Checks reading result documents, the answers that come back to a client, from JSON and from XML
 * of versions 1.0 and 2.0. A result source yields ResultData holding the records, plus ResultInfos
 * with the head's fault code, fault string, total results and properties. It also gives a
 * ResultInfo per record with its id and status. When the head's bodytype is invalidform, the body
 * is read as an error tree into the exception instead of into records.
 */
package net.sf.ixririo.data.source;

import static net.sf.ixririo.data.source.JSONDataSourceTest.EN;
import static net.sf.ixririo.data.source.JSONDataSourceTest.describe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import net.sf.ixririo.XMLFormPastport;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.data.ResultInfo;
import net.sf.ixririo.data.ResultInfos;
import net.sf.ixririo.data.Status;

/**
 * Result documents read on the client side.
 */
public class ResultSourceTest {

	private static XMLFormPastport pastport;

	@BeforeClass
	public static void setUp() {
		pastport = JSONDataSourceTest.pastport();
	}

	@Test
	public void readsJsonResult() throws Exception {
		// The head holds the fault code, fault string, total count and free properties; the body
		// records carry @id and @status as in requests.
		String json = "{\"version\":\"2.0\",\"head\":{\"faultcode\":\"ok\",\"faultstring\":\"done\",\"totalresults\":7,"
				+ "\"properties\":{\"k\":\"v\"}},\"body\":[{\"@id\":\"S1\",\"@status\":\"MODIFIED\",\"id\":1,"
				+ "\"lines\":[{\"@id\":\"S2\",\"sku\":\"A\",\"qty\":1},{\"sku\":\"A\"}]}]}";
		ResultData result = pastport.parse(EN, "order", new JSONResultSource(json));

		// getException is null because bodytype is not invalidform.
		assertNull(result.getException());
		ResultInfos infos = result.getResultInfos();
		assertEquals("ok", infos.getFaultCode());
		assertEquals("done", infos.getFaultString());
		assertEquals(7, infos.getTotalResults());
		assertEquals("v", infos.getProperties().get("k"));
		Map order = (Map) result.getData().get(0);
		assertEquals(1, order.get("id"));
		// results are not validated: a missing customer and duplicate lines pass
		assertEquals(2, ((List) order.get("lines")).size());
		ResultInfo info = infos.getResultInfo(order);
		assertEquals("S1", info.getId());
		assertEquals(Status.MODIFIED, info.getStatus());
		// Each subform row has its own ResultInfo, found by the row object.
		assertEquals("S2", infos.getResultInfo(((List) order.get("lines")).get(0)).getId());
	}

	@Test
	public void readsXmlResultsOfBothVersions() throws Exception {
		// Version 2.0 XML: body type object holds one record directly, so isSingle is true, and a
		// sequence element wraps the line rows.
		ResultData v2 = pastport.parse(EN, "order", new XMLResultSource("<r version=\"2.0\"><head>"
				+ "<faultcode>ok</faultcode><faultstring>done</faultstring><totalresults>3</totalresults>"
				+ "<properties><property name=\"k\">v</property></properties></head><body type=\"object\"><id>1</id>"
				+ "<lines type=\"sequence\"><line id=\"S2\"><sku>A</sku></line><line><sku>A</sku></line></lines>"
				+ "</body></r>"));
		assertEquals("done", v2.getResultInfos().getFaultString());
		assertEquals(3, v2.getResultInfos().getTotalResults());
		assertEquals("v", v2.getResultInfos().getProperties().get("k"));
		assertTrue(v2.getResultInfos().isSingle());
		Map order = (Map) v2.getData().get(0);
		assertEquals(2, ((List) order.get("lines")).size());
		assertEquals("S2", v2.getResultInfos().getResultInfo(((List) order.get("lines")).get(0)).getId());

		// Version 1.0 XML puts the record in an order element with id and status attributes.
		ResultData v1 = pastport.parse(EN, "order", new XMLResultSource("<r version=\"1.0\"><head>"
				+ "<faultcode>ok</faultcode><totalresults>1</totalresults></head><body><order id=\"S1\" status=\"NEW\">"
				+ "<id>1</id></order></body></r>"));
		assertEquals(1, ((Map) v1.getData().get(0)).get("id"));
		assertEquals(Status.NEW, v1.getResultInfos().getResultInfo(v1.getData().get(0)).getStatus());
	}

	@Test
	public void readsInvalidformResultIntoException() throws Exception {
		String expected = "S1{customer:Value is required, lines:[S2{qty:Value must be an integer}]}";

		// For invalidform the body mirrors the records, but every value is an error text and a
		// subform field holds nested rows of errors.
		ResultData json = pastport.parse(EN, "order", new JSONResultSource("{\"version\":\"1.0\",\"head\":"
				+ "{\"faultcode\":\"c.form\",\"faultstring\":\"bad\",\"bodytype\":\"invalidform\"},\"body\":[{\"@id\":\"S1\","
				+ "\"customer\":\"Value is required\",\"lines\":[{\"@id\":\"S2\",\"qty\":\"Value must be an integer\"}]}]}"));
		assertEquals("c.form", json.getException().getFaultCode());
		assertEquals(expected, describe(json.getException().getInvalidForms()));

		// as the XML writers put it
		for (String version : new String[] { "1.0", "2.0" }) {
			ResultData xml = pastport.parse(EN, "order", new XMLResultSource("<r version=\"" + version + "\"><head>"
					+ "<faultcode>c.form</faultcode><faultstring>bad</faultstring><bodytype>invalidform</bodytype></head>"
					+ "<body><invalid-form id=\"S1\"><invalid-field name=\"customer\">Value is required</invalid-field>"
					+ "<invalid-field name=\"lines\"><invalid-form id=\"S2\"><invalid-field name=\"qty\">"
					+ "Value must be an integer</invalid-field></invalid-form></invalid-field></invalid-form></body></r>"));
			// An invalidform result has no records, only the exception.
			assertTrue(version, xml.getData().isEmpty());
			assertEquals(version, "bad", xml.getException().getFaultString());
			// Both XML versions give the same error tree as the JSON form.
			assertEquals(version, expected, describe(xml.getException().getInvalidForms()));
		}
	}
}
