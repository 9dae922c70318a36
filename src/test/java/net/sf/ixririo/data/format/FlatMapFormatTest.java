/*
 * Checks that FlatMapFormat writes a result as a map keyed by separated paths that
 * FlatMapDataSource can read back. Each key starts with the row index, then field names and
 * subform indices, with "@id" for a row's source id. A result with one row drops the index prefix,
 * and a fault becomes "@faultcode" and "@faultstring" entries.
 */
package net.sf.ixririo.data.format;

import static net.sf.ixririo.data.format.DataJSONFormatTest.EN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.XMLFormPastport;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.data.SourceData;
import net.sf.ixririo.data.Status;
import net.sf.ixririo.data.source.FlatMapDataSource;

public class FlatMapFormatTest {

	@Test
	public void writesResultIntoFlatMapThatFlatMapDataSourceReads() throws Exception {
		XMLFormPastport p = DataJSONFormatTest.pastport();
		Map flat = p.format(EN, new FlatMapFormat(DataJSONFormatTest.result(p)));
		// Seven is the total from the sample's result info, not the count of rows written; only
		// two rows read back.
		assertEquals(7, flat.get("totalresults"));
		// "0.id" is field id of row 0, and "0.items.1.qty" is qty in the second items row of the
		// first row.
		assertEquals(1, flat.get("0.id"));
		assertEquals("Alpha", flat.get("0.nameText"));
		assertEquals("R1", flat.get("0.@id"));
		assertEquals(3, flat.get("0.items.1.qty"));
		assertEquals(4, flat.get("1.items.0.qty"));

		SourceData back = p.parse(EN, "order", new FlatMapDataSource(flat));
		assertEquals(2, back.getData().size());
		Map o = (Map) back.getData().get(0);
		assertEquals(1, o.get("id"));
		assertEquals("A", o.get("name"));
		assertEquals("Alpha", o.get("nameText"));
		assertEquals(3, ((Map) ((List) o.get("items")).get(1)).get("qty"));
		assertEquals("R1", back.getSourceInfos().getSourceInfo(o).getId());
		// The row read back keeps "R1" from the "0.@id" key and is marked MODIFIED.
		assertEquals(Status.MODIFIED, back.getSourceInfos().getSourceInfo(o).getStatus());
	}

	@Test
	public void writesOneRowWithoutIndexAndAFaultAsItsHead() throws Exception {
		XMLFormPastport p = DataJSONFormatTest.pastport();
		ResultData rd = DataJSONFormatTest.result(p);
		// Removing the second row leaves one, so keys lose their "0." prefix: "name" and
		// "items.0.qty" appear, and "0.name" does not.
		rd.getData().remove(1);
		Map flat = p.format(EN, new FlatMapFormat(rd));
		assertEquals("A", flat.get("name"));
		assertEquals(2, flat.get("items.0.qty"));
		assertFalse(flat.containsKey("0.name"));
		assertEquals("A", ((Map) p.parse(EN, "order", new FlatMapDataSource(flat)).getData().get(0)).get("name"));

		// A fault is written as head keys only, with no row keys.
		Map fault = p.format(EN, new FlatMapFormat(new XMLFormException("c.x", "bad")));
		assertEquals("c.x", fault.get("@faultcode"));
		assertEquals("bad", fault.get("@faultstring"));
	}
}
