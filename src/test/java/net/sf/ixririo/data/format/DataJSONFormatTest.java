/*
 * Round-trips a fixed result through the JSON data formats V1 and V2 with XMLFormPastport.
 * pastport, order, result, assertResult and options are shared fixtures, also used by
 * AttachmentFormatTest: result builds two orders with ids and statuses, a total and a page
 * property, and assertResult checks what a result source reads back. The tests cover every mix of
 * compact or flat and typed or untyped output, records without ids, single results, each version's
 * number and null encoding, and output with no result data.
 */
package net.sf.ixririo.data.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.XMLFormPastport;
import net.sf.ixririo.data.DataFormat;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.data.ResultInfo;
import net.sf.ixririo.data.Status;
import net.sf.ixririo.data.format.v1.DataJSONFormatV1;
import net.sf.ixririo.data.format.v2.DataJSONFormatV2;
import net.sf.ixririo.data.source.JSONResultSource;
import net.sf.ixririo.impl.DefaultConfigurationProvider;

public class DataJSONFormatTest {

	/**
	 * Package-visible so AttachmentFormatTest can import it statically.
	 */
	static final LocaleContext EN = () -> Locale.ENGLISH;

	/** The entry point with the test forms "order" {id, name + nameText, note, items → item {qty}}. */
	static XMLFormPastport pastport() {
		XMLFormPastport p = new XMLFormPastport();
		((DefaultConfigurationProvider) p.getConfigurationProvider())
				.addConfigFiles(Arrays.asList("classpath:/net/sf/ixririo/format/order.xml"));
		return p;
	}

	/**
	 * Builds one order as a raw map with one item map per quantity; no quantities give an empty
	 * items list.
	 */
	static Map order(int id, String name, String text, String note, int... qtys) {
		Map o = new HashMap();
		o.put("id", id);
		o.put("name", name);
		o.put("nameText", text);
		o.put("note", note);
		List items = new ArrayList();
		for (int q : qtys) {
			Map item = new HashMap();
			item.put("qty", q);
			items.add(item);
		}
		o.put("items", items);
		return o;
	}

	/** Two orders with ids and status, a total and a property. */
	static ResultData result(XMLFormPastport p) {
		ResultData rd = new ResultData();
		rd.setForm(p.getXMLForm(EN, "order"));
		rd.getData().add(order(1, "A", "Alpha", "first", 2, 3));
		rd.getData().add(order(2, "B", "Beta", null, 4));
		// Result infos are created per record object, so they must be given the very maps held in
		// the data list.
		ResultInfo info = rd.getResultInfos().createResultInfo(rd.getData().get(0));
		info.setId("R1");
		info.setStatus(Status.MODIFIED);
		info = rd.getResultInfos().createResultInfo(rd.getData().get(1));
		info.setId("R2");
		info.setStatus(Status.NEW);
		// The total is set apart from the row count, 7 against two rows, so the round trip shows
		// it is written and read rather than counted.
		rd.getResultInfos().setTotalResults(7);
		rd.getResultInfos().getProperties().put("page", "1");
		return rd;
	}

	/** What result(p) holds, as read back by a result source. */
	static void assertResult(String what, ResultData back) {
		// what names the format in each message, so a failure shows which shape broke.
		assertNull(what, back.getException());
		assertEquals(what, 7, back.getResultInfos().getTotalResults());
		assertEquals(what, "1", back.getResultInfos().getProperties().get("page"));
		List data = back.getData();
		assertEquals(what, 2, data.size());
		Map o = (Map) data.get(0);
		// Values come back typed, e.g. the id as the Integer 1, not the text "1".
		assertEquals(what, 1, o.get("id"));
		assertEquals(what, "A", o.get("name"));
		assertEquals(what, "Alpha", o.get("nameText"));
		assertEquals(what, "first", o.get("note"));
		List items = (List) o.get("items");
		assertEquals(what, 2, items.size());
		// Index 1 is the second item, qty 3 from order(1, ..., 2, 3).
		assertEquals(what, 3, ((Map) items.get(1)).get("qty"));
		// The info is found by the read-back record, so the reader must tie each info to its new
		// map.
		ResultInfo info = back.getResultInfos().getResultInfo(o);
		assertEquals(what, "R1", info.getId());
		assertEquals(what, Status.MODIFIED, info.getStatus());
		Map o2 = (Map) data.get(1);
		assertEquals(what, "Beta", o2.get("nameText"));
		assertEquals(what, 4, ((Map) ((List) o2.get("items")).get(0)).get("qty"));
		assertEquals(what, Status.NEW, back.getResultInfos().getResultInfo(o2).getStatus());
	}

	static DataJSONFormat.Options options(boolean compact, boolean withType, int indent) {
		DataJSONFormat.Options o = new DataJSONFormat.Options();
		o.setCompact(compact);
		o.setWithType(withType);
		// The indent is narrowed to a byte here.
		o.setIndent((byte) indent);
		return o;
	}

	@Test
	public void writesResultInEveryJsonShapeAndReadsItBack() throws Exception {
		XMLFormPastport p = pastport();
		ResultData rd = result(p);
		// Two versions times compact or flat times typed or untyped give eight shapes, each
		// written and read back.
		for (String version : new String[] { "1.0", "2.0" }) {
			for (boolean compact : new boolean[] { false, true }) {
				for (boolean withType : new boolean[] { false, true }) {
					// Indentation is on only with types, which is why the newline check below
					// equals withType.
					DataJSONFormat.Options o = options(compact, withType, withType ? 2 : 0);
					DataFormat<String> format = "1.0".equals(version) ? new DataJSONFormatV1(rd, o)
							: new DataJSONFormatV2(rd, o);
					String text = p.format(EN, format);
					String what = version + (compact ? " compact" : " flat") + (withType ? " typed" : "");

					JSONObject json = new JSONObject(text);
					assertEquals(what, version, json.getString("version"));
					assertEquals(what, compact ? "compact" : "flat", json.getJSONObject("head").getString("bodytype"));
					assertEquals(what, withType, text.contains("\n"));
					// Compact output carries the items summary under a summary key, flat output as
					// an items-summary column of the first row; spaces are stripped before
					// matching.
					if (compact)
						assertTrue(what, text.replace(" ", "").contains("\"summary\":\"5\""));
					else
						assertEquals(what, "5", json.getJSONArray("body").getJSONObject(0).getString("items-summary"));
					// the field types are written by V2 only, and only when asked for
					assertEquals(what, withType && "2.0".equals(version), text.replace(" ", "").contains("\"type\":\"int\""));

					assertResult(what, p.parse(EN, "order", new JSONResultSource(text)));
				}
			}
		}
	}

	@Test
	public void compactRowsKeepEveryColumnAndGiveIdsToRecordsWithout() throws Exception {
		XMLFormPastport p = pastport();
		ResultData rd = result(p);
		// A third order with a null item list and a status but no id.
		Map third = order(3, "C", "Gamma", "third");
		third.put("items", null);
		rd.getData().add(third);
		rd.getResultInfos().createResultInfo(third).setStatus(Status.NEW);
		for (DataFormat<String> format : new DataFormat[] { new DataJSONFormatV1(rd, options(true, false, 0)),
				new DataJSONFormatV2(rd, options(true, false, 0)) }) {
			ResultData back = p.parse(EN, "order", new JSONResultSource(p.format(EN, format)));
			Map o3 = (Map) back.getData().get(2);
			assertEquals("third", o3.get("note"));
			assertEquals(Status.NEW, back.getResultInfos().getResultInfo(o3).getStatus());
			// The compact writer gives the record without an id one of its own, which is read
			// back.
			assertNotNull(back.getResultInfos().getResultInfo(o3).getId());
		}
	}

	@Test
	public void writesSingleResultAsOneObjectInV2() throws Exception {
		XMLFormPastport p = pastport();
		ResultData rd = result(p);
		// Marks the result as single: V2 then writes body as one object, and only the first
		// record, Alpha, comes back.
		rd.getResultInfos().setSingle(true);
		for (boolean compact : new boolean[] { false, true }) {
			String text = p.format(EN, new DataJSONFormatV2(rd, options(compact, false, 0)));
			JSONObject body = new JSONObject(text).getJSONObject("body");
			// A compact body is typed "object", and a flat one carries the first record's id R1 as
			// "@id".
			if (compact)
				assertEquals("object", body.getString("type"));
			else
				assertEquals("R1", body.getString("@id"));

			ResultData back = p.parse(EN, "order", new JSONResultSource(text));
			assertTrue(back.getResultInfos().isSingle());
			assertEquals(1, back.getData().size());
			assertEquals("Alpha", ((Map) back.getData().get(0)).get("nameText"));
		}
	}

	@Test
	public void writesNumbersRawInV2AndAsTextInV1() throws Exception {
		XMLFormPastport p = pastport();
		ResultData rd = result(p);
		JSONObject v1 = new JSONObject(p.format(EN, new DataJSONFormatV1(rd)));
		JSONObject v2 = new JSONObject(p.format(EN, new DataJSONFormatV2(rd)));
		// V1 writes the id as the text "1", V2 as the number 1.
		assertEquals("1", v1.getJSONArray("body").getJSONObject(0).get("id"));
		assertEquals(1, v2.getJSONArray("body").getJSONObject(0).get("id"));
		// a null value: "" in V1, null in V2
		assertEquals("", v1.getJSONArray("body").getJSONObject(1).get("note"));
		assertTrue(v2.getJSONArray("body").getJSONObject(1).isNull("note"));
	}

	@Test
	public void writesOnlyTheHeadWithoutResultData() throws Exception {
		XMLFormPastport p = pastport();
		for (boolean compact : new boolean[] { false, true }) {
			// With null result data, both versions and both shapes still write a head whose fault
			// code is "ok".
			for (DataFormat<String> format : new DataFormat[] { new DataJSONFormatV1(null, options(compact, false, 0)),
					new DataJSONFormatV2(null, options(compact, false, 0)) }) {
				JSONObject json = new JSONObject(p.format(EN, format));
				assertEquals("ok", json.getJSONObject("head").getString("faultcode"));
			}
		}
	}
}
