/*
 * Checks JSON and XML reading without a form, into maps or into a given class. Reading happens
 * through the pastport with a null form name or through the static parse methods. The texts cover
 * v2 flat and compact bodies, v1 compact bodies, and v1 and v2 XML. Head form declarations type
 * the values, null cells leave fields unset, and malformed input fails: a missing head, an unknown
 * body type and unreadable XML.
 */
package net.sf.ixririo.data.source;

import static net.sf.ixririo.data.source.JSONDataSourceTest.EN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import net.sf.ixririo.XMLFormPastport;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.SourceData;
import net.sf.ixririo.data.Status;
import net.sf.ixririo.data.valuetext.StringValueText;

/**
 * JSON and XML without a form, into maps or a given class.
 */
public class FormlessDataSourceTest {

	@Test
	public void parsesIntoGivenClassWithoutForm() throws Exception {
		XMLFormPastport pastport = new XMLFormPastport();
		// The row has a field "unknown" that the class lacks, and parsing still succeeds; "2.5"
		// becomes a BigDecimal and "2024-01-02" a LocalDate.
		String json = "{\"version\":\"2.0\",\"head\":{\"bodytype\":\"flat\"},\"body\":[{\"@id\":\"S1\",\"id\":1,"
				+ "\"customer\":\"C\",\"total\":\"2.5\",\"orderDate\":\"2024-01-02\",\"unknown\":1,"
				+ "\"lines\":[{\"sku\":\"A\",\"qty\":2}]}]}";
		SourceData data = pastport.parse(EN, null, new FormlessJSONDataSource(OrderBean.class, json));

		OrderBean bean = (OrderBean) data.getData().get(0);
		assertEquals(Integer.valueOf(1), bean.getId());
		assertEquals("C", bean.getCustomer());
		assertEquals(new BigDecimal("2.5"), bean.getTotal());
		assertEquals(LocalDate.of(2024, 1, 2), bean.getOrderDate());
		// Rows of lines stay maps inside the bean, so sku is read with get.
		assertEquals("A", bean.getLines().get(0).get("sku"));
		assertEquals("S1", data.getSourceInfos().getSourceInfo(bean).getId());
	}

	@Test
	public void staticParsesReadJsonIntoMapsOrClass() throws Exception {
		// typed by the head's form declaration; a value with text becomes a ValueText in a map
		Map row = (Map) JSONDataSource.parse("{\"version\":\"2.0\",\"head\":{\"bodytype\":\"flat\","
				+ "\"forms\":{\"F0\":{\"qty\":{\"type\":\"int\"}}}},\"body\":[{\"@form\":\"F0\",\"qty\":\"2\","
				+ "\"name\":{\"@type\":\"vt\",\"v\":\"x\",\"t\":\"X\"},\"items\":[{\"a\":\"b\"}]}]}").getData().get(0);
		// The head's declaration of qty as int turns "2" into 2, and the "@form" key is removed
		// from the row.
		assertEquals(2, row.get("qty"));
		assertFalse(row.containsKey("@form"));
		StringValueText name = (StringValueText) row.get("name");
		assertEquals("x", name.getValue());
		assertEquals("X", name.getText());
		assertEquals("b", ((Map) ((List) row.get("items")).get(0)).get("a"));

		// In v1 compact form the cells match F1's fields by position: "S1" is @id, "1" is id, "C"
		// is customer, the nested F2 object is lines, and "NEW" is @status.
		SourceData v1 = FormlessJSONDataSource.parse(OrderBean.class, "{\"version\":\"1.0\",\"head\":"
				+ "{\"forms\":{\"F1\":{\"fields\":[\"@id\",\"id\",\"customer\",\"lines\",\"@status\"]},"
				+ "\"F2\":{\"fields\":[\"sku\"]}}},\"body\":{\"form\":\"F1\",\"data\":[[\"S1\",\"1\",\"C\","
				+ "{\"form\":\"F2\",\"data\":[[\"A\"]]},\"NEW\"]]}}");
		OrderBean bean = (OrderBean) v1.getData().get(0);
		assertEquals(Integer.valueOf(1), bean.getId());
		assertEquals("A", bean.getLines().get(0).get("sku"));
		assertEquals("S1", v1.getSourceInfos().getSourceInfo(bean).getId());
		assertEquals(Status.NEW, v1.getSourceInfos().getSourceInfo(bean).getStatus());

		try {
			// A body type the reader does not know fails as a DataSourceException that names the
			// value.
			FormlessJSONDataSource.parse("{\"version\":\"2.0\",\"head\":{\"bodytype\":\"invalidform\"}}");
			fail();
		} catch (DataSourceException e) {
			assertEquals("Invalid bodytype: invalidform", e.getMessage());
		}
	}

	@Test
	public void compact2RowsKeepIdAndStatusAndLeaveNullCellsUnset() throws Exception {
		// The compact v2 form declares each field as an object; the row's two null cells are for
		// id and customer.
		String json = "{\"version\":\"2.0\",\"head\":{\"forms\":{\"F1\":{\"fields\":[{\"name\":\"@id\"},"
				+ "{\"name\":\"@status\"},{\"name\":\"id\",\"type\":\"int\"},{\"name\":\"customer\"}]}}},"
				+ "\"body\":{\"form\":\"F1\",\"data\":[[\"S1\",\"NEW\",null,null]]}}";
		// Null cells are not applied, so the bean's id stays null and the map has no id or
		// customer key.
		SourceData data = FormlessJSONDataSource.parse(OrderBean.class, json);
		OrderBean bean = (OrderBean) data.getData().get(0);
		assertEquals("S1", data.getSourceInfos().getSourceInfo(bean).getId());
		assertEquals(Status.NEW, data.getSourceInfos().getSourceInfo(bean).getStatus());
		assertNull(bean.getId());
		Map row = (Map) FormlessJSONDataSource.parse(json).getData().get(0);
		assertFalse(row.containsKey("id"));
		assertFalse(row.containsKey("customer"));

		// a flat row's null is no value either, whatever the declared type
		row = (Map) JSONDataSource.parse("{\"version\":\"2.0\",\"head\":{\"bodytype\":\"flat\",\"forms\":"
				+ "{\"F0\":{\"qty\":{\"type\":\"int\"}}}},\"body\":[{\"@form\":\"F0\",\"qty\":null}]}").getData().get(0);
		assertFalse(row.containsKey("qty"));
	}

	@Test
	public void documentWithoutHeadFailsAsDataSourceException() {
		for (String version : new String[] { "1.0", "2.0" }) {
			try {
				// A document with a body but no head fails the same way for both versions.
				new XMLFormPastport().parse(EN, null, new FormlessXMLDataSource("<d version=\"" + version + "\"><body/></d>"));
				fail(version);
			} catch (DataSourceException e) {
				assertEquals(version, "Invalid data format: must have head element", e.getMessage());
			}
		}
	}

	@Test
	public void staticParsesReadXmlIntoMapsOrClass() {
		// Without a form, an element with type "values" becomes a list of its texts, one with type
		// "sequence" a list of row maps, and plain text stays the string "1".
		Map row = (Map) FormlessXMLDataSource.parse("<d version=\"2.0\"><head><bodytype>flat</bodytype></head><body>"
				+ "<r><a>1</a><tags type=\"values\"><value>x</value><value>y</value></tags>"
				+ "<items type=\"sequence\"><i><c>z</c></i></items></r></body></d>").getData().get(0);
		assertEquals("1", row.get("a"));
		assertEquals(2, ((List) row.get("tags")).size());
		assertEquals("z", ((Map) ((List) row.get("items")).get(0)).get("c"));

		// Given a class, the same kind of text is converted: "1" becomes Integer 1 for id.
		OrderBean bean = (OrderBean) FormlessXMLDataSource.parse(OrderBean.class, "<d version=\"1.0\"><head>"
				+ "<bodytype>flat</bodytype></head><body><r><id>1</id><customer>C</customer><lines><l><sku>y</sku></l>"
				+ "</lines></r></body></d>").getData().get(0);
		assertEquals(Integer.valueOf(1), bean.getId());
		assertEquals("y", bean.getLines().get(0).get("sku"));

		// Unreadable XML fails as IllegalArgumentException, unlike the DataSourceException for a
		// document without a head.
		try {
			FormlessXMLDataSource.parse("<d>");
			fail();
		} catch (IllegalArgumentException e) {
			// unreadable XML
		}
	}
}
