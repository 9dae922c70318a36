/*
 * Checks how JSON request documents are read into records of the forms in order.xml, through one
 * XMLFormPastport built in setUp. pastport(), EN, describe and errors are also used by the other
 * source tests. describe flattens the InvalidForm tree of a DataSourceException into one string,
 * and errors runs a parse of form order that must fail and returns that string. The tests cover
 * flat and compact bodies of versions 1.0 and 2.0, record status, field checks, field expressions,
 * row limits and malformed documents.
 */
package net.sf.ixririo.data.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.XMLFormPastport;
import net.sf.ixririo.config.FieldDefinition;
import net.sf.ixririo.config.FormDefinition;
import net.sf.ixririo.data.DataSource;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.InvalidField;
import net.sf.ixririo.data.InvalidForm;
import net.sf.ixririo.data.SourceData;
import net.sf.ixririo.data.SourceInfo;
import net.sf.ixririo.data.Status;
import net.sf.ixririo.impl.DefaultConfigurationProvider;

/**
 * Form-bound JSON requests (forms of src/test/resources/net/sf/ixririo/data/order.xml).
 */
public class JSONDataSourceTest {

	/**
	 * English locale, so the error texts that the tests compare come out in English.
	 */
	static final LocaleContext EN = () -> Locale.ENGLISH;

	private static XMLFormPastport pastport;

	@BeforeClass
	public static void setUp() {
		pastport = pastport();
	}

	/** A pastport holding the test forms, as a user sets it up. */
	static XMLFormPastport pastport() {
		// The cast below relies on the provider being a DefaultConfigurationProvider; any other
		// kind would throw ClassCastException.
		XMLFormPastport p = new XMLFormPastport();
		((DefaultConfigurationProvider) p.getConfigurationProvider())
				.addConfigFiles(Arrays.asList("classpath:/net/sf/ixririo/data/order.xml"));
		return p;
	}

	/** The error tree as text: id{field:error,subform:[id{..}]}, fields sorted by name. */
	static String describe(InvalidForm[] forms) {
		// Example: form S1 with a bad customer and a lines row S2 with a bad qty gives
		// S1{customer:..., lines:[S2{qty:...}]}; forms are joined by commas, and a null id prints
		// as null.
		StringBuilder sb = new StringBuilder();
		for (InvalidForm form : forms) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			// Sorting fields by name keeps the expected strings independent of the order in which
			// errors are reported.
			Map<String, String> fields = new TreeMap<String, String>();
			for (InvalidField field : form.getInvalidFields()) {
				// A field with invalid subform rows shows those rows in brackets instead of an
				// error text.
				fields.put(field.getName(), field.getInvalidForms().length > 0
						? "[" + describe(field.getInvalidForms()) + "]" : field.getError());
			}
			// Map.toString gives {a=x, b=y}; the replace turns it into {a:x, b:y}.
			sb.append(form.getId()).append(fields.toString().replace('=', ':'));
		}
		return sb.toString();
	}

	/** Parses against form order and returns the error tree of the expected failure. */
	static String errors(XMLFormPastport p, DataSource<?> source) {
		// Only DataSourceException is caught; others, such as XMLFormException, reach the calling
		// test.
		try {
			p.parse(EN, "order", source);
		} catch (DataSourceException e) {
			return describe(e.getInvalidForms());
		}
		// fail always throws, so the null return only satisfies the compiler.
		fail("no DataSourceException");
		return null;
	}

	@Test
	public void parsesRequestIntoRecordsOfTheForm() throws Exception {
		String json = "{\"version\":\"2.0\",\"head\":{},\"body\":[{\"@id\":\"S1\",\"@status\":\"NEW\",\"id\":1,"
				+ "\"customer\":{\"@type\":\"vt\",\"v\":\"C1\",\"t\":\"Alpha\"},\"orderDate\":\"2024-01-02\","
				+ "\"shipDate\":\"2024-01-03\",\"total\":\"12.50\",\"created\":\"x\","
				+ "\"lines\":[{\"@id\":\"S2\",\"sku\":\"A\",\"qty\":2,\"price\":1.5}]}]}";
		SourceData data = pastport.parse(EN, "order", new JSONDataSource(json));

		assertEquals(1, data.getData().size());
		Map order = (Map) data.getData().get(0);
		assertEquals(1, order.get("id"));
		// The vt object splits: v becomes customer and t becomes customerName.
		assertEquals("C1", order.get("customer"));
		assertEquals("Alpha", order.get("customerName"));
		assertEquals(LocalDate.of(2024, 1, 2), order.get("orderDate"));
		// BigDecimal equals compares scale, so the string 12.50 must keep scale 2 to match.
		assertEquals(new BigDecimal("12.50"), order.get("total"));
		// state is absent from the input yet set to open, while created is given but dropped.
		assertEquals("open", order.get("state"));
		assertFalse(order.containsKey("created"));
		Map line = (Map) ((List) order.get("lines")).get(0);
		assertEquals(2, line.get("qty"));
		assertEquals(new BigDecimal("1.5"), line.get("price"));

		assertEquals("2.0", data.getSourceInfos().getVersion());
		SourceInfo info = data.getSourceInfos().getSourceInfo(order);
		assertEquals("S1", info.getId());
		assertEquals(Status.NEW, info.getStatus());
		// Top-level records have level 0 and subform rows have level 1.
		assertEquals(0, info.getLevel());
		assertEquals(1, data.getSourceInfos().getSourceInfo(line).getLevel());
	}

	@Test
	public void readsVersion1AndCompactBodies() throws Exception {
		// Version 1.0 flat: numbers come as strings and customer as a [value, text] array.
		String v1Flat = "{\"version\":\"1.0\",\"head\":{\"bodytype\":\"flat\"},\"body\":[{\"@id\":\"S1\",\"id\":\"1\","
				+ "\"customer\":[\"C1\",\"Alpha\"],\"lines\":[{\"sku\":\"A\",\"qty\":\"2\"}]}]}";
		// Compact: head.forms gives each form alias its field order, rows are arrays in that
		// order, and a subform cell is a nested {form, data} block.
		String v1Compact = "{\"version\":\"1.0\",\"head\":{\"bodytype\":\"compact\",\"forms\":{"
				+ "\"F1\":{\"fields\":[\"@id\",\"id\",\"customer\",\"lines\"]},\"F2\":{\"fields\":[\"sku\",\"qty\"]}}},"
				+ "\"body\":{\"form\":\"F1\",\"data\":[[\"S1\",\"1\",[\"C1\",\"Alpha\"],{\"form\":\"F2\",\"data\":[[\"A\",\"2\"]]}]]}}";
		// Version 2.0 compact lists fields as objects, valuetext single marks customer's pair, and
		// body has type array.
		String v2Compact = "{\"version\":\"2.0\",\"head\":{\"bodytype\":\"compact\",\"forms\":{"
				+ "\"F1\":{\"fields\":[{\"name\":\"@id\"},{\"name\":\"id\"},{\"name\":\"customer\",\"valuetext\":\"single\"},{\"name\":\"lines\"}]},"
				+ "\"F2\":{\"fields\":[{\"name\":\"sku\"},{\"name\":\"qty\"}]}}},"
				+ "\"body\":{\"form\":\"F1\",\"type\":\"array\",\"data\":[[\"S1\",1,[\"C1\",\"Alpha\"],"
				+ "{\"form\":\"F2\",\"type\":\"array\",\"data\":[[\"A\",2]]}]]}}";
		// The JSON text is the assertion message, so a failure shows which encoding broke.
		for (String json : new String[] { v1Flat, v1Compact, v2Compact }) {
			SourceData data = pastport.parse(EN, "order", new JSONDataSource(json));
			Map order = (Map) data.getData().get(0);
			assertEquals(json, 1, order.get("id"));
			assertEquals(json, "C1", order.get("customer"));
			assertEquals(json, "Alpha", order.get("customerName"));
			Map line = (Map) ((List) order.get("lines")).get(0);
			assertEquals(json, 2, line.get("qty"));
			// compact rows get the same levels as flat ones
			assertEquals(json, "S1", data.getSourceInfos().getSourceInfo(order).getId());
			assertEquals(json, 0, data.getSourceInfos().getSourceInfo(order).getLevel());
			assertEquals(json, 1, data.getSourceInfos().getSourceInfo(line).getLevel());
		}
	}

	@Test
	public void honoursRecordStatus() throws Exception {
		// NEW needs no id (key="2"); REMOVED keeps only key fields and needs no other value
		String json = "{\"version\":\"2.0\",\"head\":{},\"body\":[{\"@status\":\"NEW\",\"customer\":\"C1\"},"
				+ "{\"@status\":\"REMOVED\",\"id\":5,\"total\":3,\"lines\":[]}]}";
		SourceData data = pastport.parse(EN, "order", new JSONDataSource(json));
		Map removed = (Map) data.getData().get(1);
		assertEquals(5, removed.get("id"));
		// total was sent but dropped, and state is not filled in for the removed record.
		assertFalse(removed.containsKey("total"));
		assertFalse(removed.containsKey("state"));

		// MODIFIED needs the key
		assertEquals("S1{id:Value is required}", errors(pastport, new JSONDataSource(
				"{\"version\":\"2.0\",\"head\":{},\"body\":[{\"@id\":\"S1\",\"@status\":\"MODIFIED\",\"customer\":\"C1\"}]}")));
	}

	@Test
	public void namesEveryInvalidRecordAndField() {
		// Errors in the order and in three of its lines must all land in one exception.
		String json = "{\"version\":\"2.0\",\"head\":{},\"body\":[{\"@id\":\"S1\",\"customer\":\"CCCCCCCCCCCC\","
				+ "\"orderDate\":\"2024-01-02\",\"shipDate\":\"2024-01-01\",\"total\":-1,\"id\":\"x\","
				+ "\"lines\":[{\"@id\":\"S2\",\"sku\":\"A\",\"qty\":0},{\"@id\":\"S3\",\"sku\":\"A\",\"qty\":1},"
				+ "{\"@id\":\"S4\",\"qty\":1}]}]}";
		// S3 is flagged because its SKU A repeats S2's, S4 has no SKU, and shipDate 2024-01-01
		// falls before orderDate 2024-01-02.
		assertEquals("S1{customer:Length must be at most 10, id:Value must be an integer, "
				+ "lines:[S2{qty:Quantity must be positive},S3{sku:Values of SKU must be unique},"
				+ "S4{sku:Value is required}], "
				+ "shipDate:Ship date must be later than or the same as Order date, total:Value must be at least 0}",
				errors(pastport, new JSONDataSource(json)));
	}

	@Test
	public void fieldExpressionsReadSubformsAndNestedRows() throws Exception {
		String body = ",\"lines\":[{\"qty\":1,\"parts\":[{\"code\":\"a\",\"weight\":1}]},"
				+ "{\"qty\":4,\"parts\":[{\"code\":\"a\",\"weight\":2},{\"code\":\"b\",\"weight\":4}]}]}]}";
		SourceData data = pastport.parse(EN, "tally",
				new JSONDataSource("{\"version\":\"2.0\",\"head\":{},\"body\":[{\"no\":3" + body));
		Map tally = (Map) data.getData().get(0);
		// Two lines give count 2; weight is the text 7, the sum 1 + 2 + 4 of all part weights.
		assertEquals(2, tally.get("count"));
		assertEquals("7", tally.get("weight"));

		try {
			// The replace turns part b, weight 4, into a second part a, weight 2, giving a
			// repeated code,weight pair; no becomes 9.
			pastport.parse(EN, "tally", new JSONDataSource("{\"version\":\"2.0\",\"head\":{},\"body\":[{\"@id\":\"S1\","
					+ "\"no\":9" + body.replace("\"b\",\"weight\":4", "\"a\",\"weight\":2")));
			fail();
		} catch (DataSourceException e) {
			// Rows without @id print as null; the repeated pair is flagged on both fields, and no
			// 9 fails the quantity check that 3 passed.
			assertEquals("S1{lines:[null{parts:[null{code:Values of code,weight must be unique, "
					+ "weight:Values of code,weight must be unique}]}], no:No exceeds the quantity}",
					describe(e.getInvalidForms()));
		}
	}

	@Test
	public void fieldWithEmptyMaxoccursHoldsOneValue() throws Exception {
		FieldDefinition note = new FieldDefinition();
		note.setName("note");
		note.setType("string");
		// The form is built in code to give note an empty maxoccurs; parsing a record must still
		// work.
		note.setMaxoccurs("");
		FormDefinition memo = new FormDefinition();
		memo.setName("memo");
		memo.getFields().put("note", note);
		// A separate pastport keeps the memo form out of the shared one.
		XMLFormPastport p = new XMLFormPastport();
		((DefaultConfigurationProvider) p.getConfigurationProvider()).addFormInstances(Arrays.asList(memo));
		assertEquals(1, p.parse(EN, "memo", new JSONDataSource("{\"version\":\"2.0\",\"head\":{},\"body\":[{}]}"))
				.getData().size());
	}

	@Test
	public void rejectsTooManySubformRows() {
		// Three rows exceed the limit of 2 on lines; the error sits on the lines field, not on any
		// row.
		assertEquals("S1{lines:Number of values must be at most 2}", errors(pastport, new JSONDataSource(
				"{\"version\":\"2.0\",\"head\":{},\"body\":[{\"@id\":\"S1\",\"customer\":\"C1\",\"lines\":["
						+ "{\"sku\":\"A\",\"qty\":1},{\"sku\":\"B\",\"qty\":1},{\"sku\":\"C\",\"qty\":1}]}]}")));
	}

	@Test
	public void rejectsBadDocuments() throws Exception {
		// Document-level faults: the message names the fault and no invalid forms are attached.
		String[][] cases = {
				{ "{\"head\":{},\"body\":[]}", "Must provide version" },
				{ "{\"version\":\"2.0\",\"body\":[]}", "Must provide head" },
				{ "{\"version\":", "Invalid JSON format" },
				{ "{\"version\":\"2.0\",\"head\":{\"bodytype\":\"invalidform\"},\"body\":[]}", "Invalid bodytype: invalidform" },
		};
		for (String[] c : cases) {
			try {
				pastport.parse(EN, "order", new JSONDataSource(c[0]));
				fail(c[0]);
			} catch (DataSourceException e) {
				assertEquals(c[1], e.getMessage());
				assertEquals(0, e.getInvalidForms().length);
			}
		}
		// the version check is unchecked, with a client fault code
		try {
			// An unknown version 3.0 throws XMLFormException instead of DataSourceException.
			pastport.parse(EN, "order", new JSONDataSource("{\"version\":\"3.0\",\"head\":{},\"body\":[]}"));
			fail();
		} catch (XMLFormException e) {
			assertEquals("c.form.version", e.getFaultCode());
		}
	}
}
