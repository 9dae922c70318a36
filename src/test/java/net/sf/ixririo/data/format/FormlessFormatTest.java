/*
 * Checks the static formless writers of both versions: JSON, XML string, dom4j and W3C document.
 * They turn a bean, a list of map rows, a ResultData or a SourceData into text without any form
 * definition. Each text is read back by a formless source, either through a bare XMLFormPastport
 * with a null form name or through a static parse, and must give the same rows. Null rows in a
 * list are skipped, and null data writes an empty body.
 */
package net.sf.ixririo.data.format;

import static net.sf.ixririo.data.format.DataJSONFormatTest.EN;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import net.sf.ixririo.XMLFormPastport;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.data.SourceData;
import net.sf.ixririo.data.format.v1.DataDocumentFormatV1;
import net.sf.ixririo.data.format.v1.DataDom4jFormatV1;
import net.sf.ixririo.data.format.v1.DataJSONFormatV1;
import net.sf.ixririo.data.format.v1.DataXMLFormatV1;
import net.sf.ixririo.data.format.v2.DataDocumentFormatV2;
import net.sf.ixririo.data.format.v2.DataDom4jFormatV2;
import net.sf.ixririo.data.format.v2.DataJSONFormatV2;
import net.sf.ixririo.data.format.v2.DataXMLFormatV2;
import net.sf.ixririo.data.source.FormlessJSONDataSource;
import net.sf.ixririo.data.source.FormlessJSONResultSource;
import net.sf.ixririo.data.source.FormlessXMLDataSource;
import net.sf.ixririo.util.FormUtils;

public class FormlessFormatTest {

	/**
	 * A plain bean with a public no-arg constructor and getter and setter pairs; the readers are
	 * given Person.class to build it from text.
	 */
	public static class Person {
		private String name;
		private int age;

		public Person() {
		}

		Person(String name, int age) {
			this.name = name;
			this.age = age;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getAge() {
			return age;
		}

		public void setAge(int age) {
			this.age = age;
		}
	}

	/** Two map rows, the first with two nested rows, the second with none. */
	private static List rows() {
		Map line = new HashMap();
		line.put("sku", "p1");
		Map line2 = new HashMap();
		line2.put("sku", "p2");
		Map a = new HashMap();
		a.put("name", "A");
		a.put("age", 30);
		a.put("lines", new ArrayList(Arrays.asList(line, line2)));
		Map b = new HashMap();
		b.put("name", "B");
		b.put("lines", new ArrayList());
		b.put("age", 40);
		return new ArrayList(Arrays.asList(a, b));
	}

	/**
	 * Expects exactly two rows with the nested lines of A; assertAnn is the same check for a
	 * single Person.
	 */
	private static void assertRows(String what, List data) {
		assertEquals(what, 2, data.size());
		Map a = (Map) data.get(0);
		assertEquals(what, "A", a.get("name"));
		assertEquals(what, "p2", ((Map) ((List) a.get("lines")).get(1)).get("sku"));
		assertEquals(what, "B", ((Map) data.get(1)).get("name"));
		// Age is compared as text, so the check passes whether a reader gives 40 as a number or as
		// the string "40".
		assertEquals(what, "40", String.valueOf(((Map) data.get(1)).get("age")));
	}

	private static void assertAnn(String what, List data) {
		assertEquals(what, 1, data.size());
		assertEquals(what, "Ann", ((Person) data.get(0)).getName());
		assertEquals(what, 30, ((Person) data.get(0)).getAge());
	}

	@Test
	public void writesBeansAndMapsAsJsonWithoutAForm() throws Exception {
		XMLFormPastport p = new XMLFormPastport();
		Person ann = new Person("Ann", 30);
		SourceData source = new SourceData();
		source.setData(rows());
		ResultData result = new ResultData();
		result.setData(rows());
		// Every JSON writer runs twice, once with the first two options off and once with both on,
		// and both outputs must read back the same.
		for (boolean compact : new boolean[] { false, true }) {
			DataJSONFormat.Options o = DataJSONFormatTest.options(compact, compact, 0);
			String[] beans = { DataJSONFormatV1.beanToJson(ann, o), DataJSONFormatV2.beanToJson(ann, o) };
			String[] lists = { DataJSONFormatV1.listToJson(rows(), o), DataJSONFormatV2.listToJson(rows(), o),
					DataJSONFormatV1.resultToJson(result, o), DataJSONFormatV2.resultToJson(result, o) };
			String[] sources = { DataJSONFormatV1.sourceToJson(source, o), DataJSONFormatV2.sourceToJson(source, o) };
			for (String text : beans)
				assertAnn(text, p.parse(EN, null, new FormlessJSONResultSource(Person.class, text)).getData());
			for (String text : lists)
				assertRows(text, p.parse(EN, null, new FormlessJSONResultSource(text)).getData());
			// Source texts go through the data source, not the result source, since they were
			// written from a SourceData.
			for (String text : sources)
				assertRows(text, p.parse(EN, null, new FormlessJSONDataSource(text)).getData());
		}
	}

	@Test
	public void skipsNullRowsAndWritesAnEmptyBodyForNullDataWithoutAForm() throws Exception {
		XMLFormPastport p = new XMLFormPastport();
		List rows = rows();
		// The list becomes null, A, null, B; assertRows still expects exactly two rows, so the
		// writers must leave out null rows.
		rows.add(0, null);
		rows.add(2, null);
		ResultData none = new ResultData();
		// Null data must read back as an empty list, not as null, since size is called on it.
		none.setData(null);
		for (boolean compact : new boolean[] { false, true }) {
			DataJSONFormat.Options o = DataJSONFormatTest.options(compact, false, 0);
			for (String text : new String[] { DataJSONFormatV1.listToJson(rows, o), DataJSONFormatV2.listToJson(rows, o) })
				assertRows(text, p.parse(EN, null, new FormlessJSONResultSource(text)).getData());
			for (String text : new String[] { DataJSONFormatV1.resultToJson(none, o), DataJSONFormatV2.resultToJson(none, o) })
				assertEquals(text, 0, p.parse(EN, null, new FormlessJSONResultSource(text)).getData().size());
		}
		for (String text : new String[] { DataXMLFormatV1.listToXML(rows), DataXMLFormatV2.listToXML(rows) })
			assertRows(text, p.parse(EN, null, new FormlessXMLDataSource(text)).getData());
		for (String text : new String[] { DataDom4jFormatV1.resultToDocument(none).asXML(),
				DataDom4jFormatV2.resultToDocument(none).asXML() })
			assertEquals(text, 0, p.parse(EN, null, new FormlessXMLDataSource(text)).getData().size());
	}

	@Test
	public void writesBeansAndMapsAsXmlAndDocumentsWithoutAForm() throws Exception {
		XMLFormPastport p = new XMLFormPastport();
		Person ann = new Person("Ann", 30);
		SourceData source = new SourceData();
		source.setData(rows());

		// a map names its row by "@form"
		Map annMap = new HashMap();
		annMap.put("@form", "person");
		annMap.put("name", "Ann");
		annMap.put("age", 30);
		// The V1 document writer is given the map version of Ann, while the others get the bean;
		// all four must still read back as a Person.
		String[] beans = { DataXMLFormatV1.beanToXML(ann), DataXMLFormatV2.beanToXML(ann),
				FormUtils.documentToString(DataDocumentFormatV1.beanToDocument(annMap), "UTF-8"),
				FormUtils.documentToString(DataDocumentFormatV2.beanToDocument(ann), "UTF-8") };
		// These texts bypass the pastport and use the static parse with a target class.
		for (String text : beans)
			assertAnn(text, FormlessXMLDataSource.parse(Person.class, text).getData());

		// The last two entries are written from SourceData: one by the v2 dom4j helper, one by the
		// pastport with a v2 writer and no form.
		String[] lists = { DataXMLFormatV1.listToXML(rows()), DataXMLFormatV2.listToXML(rows()),
				FormUtils.documentToString(DataDocumentFormatV1.listToDocument(rows()), "UTF-8"),
				FormUtils.documentToString(DataDocumentFormatV2.listToDocument(rows()), "UTF-8"),
				DataDom4jFormatV2.sourceToDocument(source).asXML(),
				p.format(EN, new DataXMLFormatV2(source)) };
		for (String text : lists)
			assertRows(text, p.parse(EN, null, new FormlessXMLDataSource(text)).getData());
	}
}
