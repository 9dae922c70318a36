/*
 * Checks XML request documents read into records of form order with the shared pastport. Version
 * 2.0 marks lists with type="sequence" on body and subform elements, while version 1.0 leaves the
 * attribute out; both give the same records and the same error trees. Malformed documents fail
 * with a DataSourceException that carries no invalid forms.
 */
package net.sf.ixririo.data.source;

import static net.sf.ixririo.data.source.JSONDataSourceTest.EN;
import static net.sf.ixririo.data.source.JSONDataSourceTest.errors;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import net.sf.ixririo.XMLFormPastport;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.SourceData;
import net.sf.ixririo.data.SourceInfo;
import net.sf.ixririo.data.Status;

/**
 * Form-bound XML requests.
 */
public class XMLDataSourceTest {

	private static XMLFormPastport pastport;

	@BeforeClass
	public static void setUp() {
		pastport = JSONDataSourceTest.pastport();
	}

	@Test
	public void parsesRequestIntoRecordsOfTheForm() throws Exception {
		// customer's text attribute fills customerName, nil="true" marks shipDate as null, created
		// is not kept, and maxresults sits in the head beside bodytype.
		String xml = "<xml-form-data version=\"2.0\"><head><bodytype>flat</bodytype><maxresults>10</maxresults></head>"
				+ "<body type=\"sequence\"><order id=\"S1\" status=\"NEW\"><id>1</id><customer text=\"Alpha\">C1</customer>"
				+ "<total>1.5</total><orderDate>2024-01-02</orderDate><shipDate nil=\"true\"/><created>x</created>"
				+ "<lines type=\"sequence\"><line id=\"S2\"><sku>A</sku><qty>2</qty><price>0.5</price></line></lines>"
				+ "</order></body></xml-form-data>";
		SourceData data = pastport.parse(EN, "order", new XMLDataSource(xml));

		Map order = (Map) data.getData().get(0);
		assertEquals(1, order.get("id"));
		assertEquals("C1", order.get("customer"));
		assertEquals("Alpha", order.get("customerName"));
		assertEquals(new BigDecimal("1.5"), order.get("total"));
		assertEquals(LocalDate.of(2024, 1, 2), order.get("orderDate"));
		// state is missing from the XML but comes back as open, as in the JSON test.
		assertEquals("open", order.get("state"));
		assertFalse(order.containsKey("created"));
		Map line = (Map) ((List) order.get("lines")).get(0);
		assertEquals(2, line.get("qty"));
		assertEquals(new BigDecimal("0.5"), line.get("price"));

		assertEquals("2.0", data.getSourceInfos().getVersion());
		assertEquals(10, data.getSourceInfos().getMaxResults());
		SourceInfo info = data.getSourceInfos().getSourceInfo(order);
		assertEquals("S1", info.getId());
		assertEquals(Status.NEW, info.getStatus());
		// The id attribute of a line becomes the SourceInfo id of that row.
		assertEquals("S2", data.getSourceInfos().getSourceInfo(line).getId());
	}

	@Test
	public void readsVersion1() throws Exception {
		// Version 1.0 has no type attributes, yet lines still reads as a list of rows.
		String xml = "<xml-form-data version=\"1.0\"><head><bodytype>flat</bodytype></head><body>"
				+ "<order id=\"S1\" status=\"MODIFIED\"><id>1</id><customer text=\"Alpha\">C1</customer><total>1.5</total>"
				+ "<lines><line><sku>A</sku><qty>2</qty></line></lines></order></body></xml-form-data>";
		SourceData data = pastport.parse(EN, "order", new XMLDataSource(xml));
		Map order = (Map) data.getData().get(0);
		assertEquals(1, order.get("id"));
		assertEquals("Alpha", order.get("customerName"));
		assertEquals(new BigDecimal("1.5"), order.get("total"));
		assertEquals(2, ((Map) ((List) order.get("lines")).get(0)).get("qty"));
		assertEquals("1.0", data.getSourceInfos().getVersion());
		// The status attribute of the order element becomes the record's Status.
		assertEquals(Status.MODIFIED, data.getSourceInfos().getSourceInfo(order).getStatus());
	}

	@Test
	public void namesEveryInvalidRecordAndField() {
		String v2 = "<d version=\"2.0\"><head><bodytype>flat</bodytype></head><body><order id=\"S1\">"
				+ "<customer>CCCCCCCCCCCC</customer><orderDate>2024-01-02</orderDate><shipDate>2024-01-01</shipDate>"
				+ "<lines type=\"sequence\"><line id=\"S2\"><sku>A</sku><qty>0</qty></line>"
				+ "<line id=\"S3\"><sku>A</sku><qty>1</qty></line></lines></order></body></d>";
		// Fields are sorted by name: customer is over 10 characters, S2's qty 0 is not positive,
		// S3 repeats SKU A, and shipDate falls before orderDate.
		String expected = "S1{customer:Length must be at most 10, lines:[S2{qty:Quantity must be positive},"
				+ "S3{sku:Values of SKU must be unique}], "
				+ "shipDate:Ship date must be later than or the same as Order date}";
		assertEquals(expected, errors(pastport, new XMLDataSource(v2)));
		// The 1.0 document is the 2.0 one with its version changed and type attributes removed; no
		// other part contains 2.0, so only the version changes.
		String v1 = v2.replace("2.0", "1.0").replace(" type=\"sequence\"", "");
		assertEquals(expected, errors(pastport, new XMLDataSource(v1)));
	}

	@Test
	public void rejectsBadDocuments() throws Exception {
		try {
			// Unclosed XML fails while parsing, so the exception wraps the parser's error as its
			// cause.
			pastport.parse(EN, "order", new XMLDataSource("<d version=\"2.0\"><head>"));
			fail();
		} catch (DataSourceException e) {
			assertNotNull(e.getCause());
			assertEquals(0, e.getInvalidForms().length);
		}
		try {
			// Well-formed XML without a head element fails the format check rather than the
			// parser.
			pastport.parse(EN, "order", new XMLDataSource("<d version=\"2.0\"><body/></d>"));
			fail();
		} catch (DataSourceException e) {
			assertEquals("Invalid data format: must have head element", e.getMessage());
		}
	}
}
