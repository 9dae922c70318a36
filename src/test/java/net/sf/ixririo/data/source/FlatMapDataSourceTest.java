/*
 * Checks how FlatMapDataSource turns a flat map of request parameters into rows of form "order". A
 * key may start with a row index, uses "." or "[n]" for subform rows, and carries "@id" and
 * "@status" for source info. Keys starting with "_xf" set paging, sorting and properties instead
 * of data. A value may be a string, another object or a string array. Validation errors are
 * compared through the errors helper as "id{field:message}".
 */
package net.sf.ixririo.data.source;

import static net.sf.ixririo.data.source.JSONDataSourceTest.EN;
import static net.sf.ixririo.data.source.JSONDataSourceTest.errors;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import net.sf.ixririo.XMLFormPastport;
import net.sf.ixririo.data.SortField;
import net.sf.ixririo.data.SourceData;
import net.sf.ixririo.data.SourceInfos;
import net.sf.ixririo.data.Status;

/**
 * Request parameters as a flat map.
 */
public class FlatMapDataSourceTest {

	/**
	 * Set once in setUp and shared by every test in the class.
	 */
	private static XMLFormPastport pastport;

	@BeforeClass
	public static void setUp() {
		pastport = JSONDataSourceTest.pastport();
	}

	@Test
	public void parsesParametersIntoRecords() throws Exception {
		// A LinkedHashMap keeps the parameters in the order they are put here.
		Map params = new LinkedHashMap();
		params.put("customer", "C1");
		params.put("id", "4");
		params.put("total", "2.5");
		// Keys without a row index belong to row 0, and "1." keys to row 1; subform rows may be
		// written "lines.0" or "lines[1]".
		params.put("lines.0.sku", "A");
		// A non-string value is accepted as well: qty 2 is given as an Integer.
		params.put("lines.0.qty", 2);
		params.put("lines[1].sku", "B");
		params.put("lines[1].qty", "3");
		params.put("1.customer", "C2");
		params.put("1.@id", "S9");
		params.put("1.@status", "MODIFIED");
		params.put("1.id", "7");
		// A one-element string array is read like a plain string, so first result becomes 10.
		params.put("_xffirstresult", new String[] { "10" });
		params.put("_xfmaxresults", "20");
		// "total:desc,customer" gives total descending and customer ascending, since a field
		// without a direction counts as ascending.
		params.put("_xfsortfields", "total:desc,customer");
		params.put("_xfprops.lang", "en");
		params.put("lines", "x"); // a subform name alone names no row
		SourceData data = pastport.parse(EN, "order", new FlatMapDataSource(params));

		assertEquals(2, data.getData().size());
		Map first = (Map) data.getData().get(0);
		assertEquals(4, first.get("id"));
		assertEquals(new BigDecimal("2.5"), first.get("total"));
		// State is not among the parameters, yet the first row has "open".
		assertEquals("open", first.get("state"));
		List lines = (List) first.get("lines");
		assertEquals(2, ((Map) lines.get(0)).get("qty"));
		assertEquals("B", ((Map) lines.get(1)).get("sku"));
		assertEquals(3, ((Map) lines.get(1)).get("qty"));
		Map second = (Map) data.getData().get(1);
		assertEquals(7, second.get("id"));
		assertEquals("S9", data.getSourceInfos().getSourceInfo(second).getId());
		assertEquals(Status.MODIFIED, data.getSourceInfos().getSourceInfo(second).getStatus());

		SourceInfos infos = data.getSourceInfos();
		assertEquals(10, infos.getFirstResult());
		assertEquals(20, infos.getMaxResults());
		SortField[] sorts = infos.getSortFields();
		assertEquals(2, sorts.length);
		assertEquals("total", sorts[0].getFieldName());
		assertFalse(sorts[0].isAsc());
		assertEquals("customer", sorts[1].getFieldName());
		assertTrue(sorts[1].isAsc());
		assertEquals("en", infos.getProperties().get("lang"));
	}

	@Test
	public void pagingKeysAndMalformedKeysMakeNoRecord() throws Exception {
		Map params = new LinkedHashMap();
		params.put("_xfmaxresults", "5");
		// "lines.1" names a subform row but no field, so it makes no row; only the paging key has
		// an effect.
		params.put("lines.1", "x");
		SourceData data = pastport.parse(EN, "order", new FlatMapDataSource(params));
		assertTrue(data.getData().isEmpty());
		assertEquals(5, data.getSourceInfos().getMaxResults());
	}

	@Test
	public void longerSeparatorSplitsKeys() throws Exception {
		Map params = new LinkedHashMap();
		params.put("customer", "C1");
		params.put("lines::0::sku", "A");
		params.put("lines::0::qty", "2");
		// With "::" passed as the separator, keys split on it instead of ".".
		Map rec = (Map) pastport.parse(EN, "order", new FlatMapDataSource(params, "::")).getData().get(0);
		assertEquals("C1", rec.get("customer"));
		assertEquals(2, ((Map) ((List) rec.get("lines")).get(0)).get("qty"));
	}

	@Test
	public void namesInvalidValuesAndSubformDuplicates() {
		Map params = new LinkedHashMap();
		params.put("@id", "S1");
		params.put("customer", "C1");
		params.put("total", "-1");
		params.put("lines.0.@id", "S2");
		params.put("lines.0.sku", "A");
		params.put("lines.0.qty", "1");
		params.put("lines.1.@id", "S3");
		params.put("lines.1.sku", "A");
		params.put("lines.1.qty", "1");
		// S3 is flagged for the repeated SKU "A", not S2, and the negative total of S1 is reported
		// alongside.
		assertEquals("S1{lines:[S3{sku:Values of SKU must be unique}], total:Value must be at least 0}",
				errors(pastport, new FlatMapDataSource(params)));
	}

	@Test
	public void parameterArraysFillSingleFieldsAndAnErrorKeepsTheOtherFields() throws Exception {
		Map params = new LinkedHashMap();
		params.put("@id", "S1");
		params.put("total", new String[] { "-1" });
		params.put("id", new String[] { "4" });
		params.put("customer", new String[] { "C1" });
		// The negative total is the only error; the array-valued id and customer parse without
		// complaint.
		assertEquals("S1{total:Value must be at least 0}", errors(pastport, new FlatMapDataSource(params)));

		params.put("total", new String[] { "2" });
		Map rec = (Map) pastport.parse(EN, "order", new FlatMapDataSource(params)).getData().get(0);
		assertEquals(4, rec.get("id"));
		assertEquals("C1", rec.get("customer"));
		// An empty string inside the array counts as no value, so the required customer fails.
		params.put("customer", new String[] { "" });
		assertEquals("S1{customer:Value is required}", errors(pastport, new FlatMapDataSource(params)));
	}
}
