/*
 * Checks requests whose head bodytype is query: the body carries a condition tree and the head
 * carries paging and sort fields, all parsed into a single Query record. JSON of versions 1.0 and
 * 2.0 and XML of both versions are read, with values converted to the types of their fields. A
 * criterion that breaks a field facet is rejected unless the parse is given SourceType.QUERY.
 */
package net.sf.ixririo.data.source;

import static net.sf.ixririo.data.source.JSONDataSourceTest.EN;
import static net.sf.ixririo.data.source.JSONDataSourceTest.errors;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import net.sf.ixririo.XMLFormPastport;
import net.sf.ixririo.data.SortField;
import net.sf.ixririo.data.SourceData;
import net.sf.ixririo.data.SourceType;
import net.sf.ixririo.query.AndCondition;
import net.sf.ixririo.query.BetweenCondition;
import net.sf.ixririo.query.Condition;
import net.sf.ixririo.query.InCondition;
import net.sf.ixririo.query.NotCondition;
import net.sf.ixririo.query.NotNullCondition;
import net.sf.ixririo.query.NullCondition;
import net.sf.ixririo.query.Query;
import net.sf.ixririo.query.SimpleCondition;

/**
 * Query requests (bodytype query), JSON and XML.
 */
public class QueryDataSourceTest {

	private static XMLFormPastport pastport;

	@BeforeClass
	public static void setUp() {
		pastport = JSONDataSourceTest.pastport();
	}

	/**
	 * A query request yields exactly one record, the Query; the cast fails for anything else.
	 */
	private static Query query(SourceData data) {
		assertEquals(1, data.getData().size());
		return (Query) data.getData().get(0);
	}

	/**
	 * Casts to SimpleCondition, so a condition of another kind fails the test with
	 * ClassCastException.
	 */
	private static void assertSimple(Condition c, String field, String op, Object value) {
		SimpleCondition sc = (SimpleCondition) c;
		assertEquals(field, sc.getFieldName());
		assertEquals(op, sc.getOperator());
		assertEquals(value, sc.getValue());
	}

	@Test
	public void parsesQueryWithConditionsPagingAndSort() throws Exception {
		String json = "{\"version\":\"2.0\",\"head\":{\"bodytype\":\"query\",\"firstresult\":10,\"maxresults\":20,"
				+ "\"sortfields\":[{\"field\":\"total\",\"asc\":false}]},\"body\":{\"condition\":{\"operator\":\"and\","
				+ "\"conditions\":[{\"operator\":\"=\",\"field\":\"customer\",\"value\":\"A\"},"
				+ "{\"operator\":\"between\",\"field\":\"id\",\"values\":[1,9]},"
				+ "{\"operator\":\"in\",\"field\":\"id\",\"values\":[1,2]},"
				+ "{\"operator\":\"isnull\",\"field\":\"orderDate\"},"
				+ "{\"operator\":\"not\",\"condition\":{\"operator\":\"notnull\",\"field\":\"total\"}},"
				+ "{\"operator\":\"=\",\"field\":\"unknown\",\"value\":\"x\"}]}}}";
		SourceData data = pastport.parse(EN, "order", new JSONDataSource(json));

		List<Condition> conds = ((AndCondition) query(data).getCondition()).getConditions();
		// Six conditions are sent but five are kept: the one on field unknown, which the form
		// lacks, is left out.
		assertEquals(5, conds.size());
		assertSimple(conds.get(0), "customer", "=", "A");
		BetweenCondition between = (BetweenCondition) conds.get(1);
		// Between and in values come back as Integer, the type of field id.
		assertEquals(1, between.getMinValue());
		assertEquals(9, between.getMaxValue());
		assertEquals(Arrays.asList(1, 2), ((InCondition) conds.get(2)).getValues());
		assertEquals("orderDate", ((NullCondition) conds.get(3)).getFieldName());
		// not wraps a notnull condition, and each is parsed into its own condition class.
		assertEquals("total", ((NotNullCondition) ((NotCondition) conds.get(4)).getCondition()).getFieldName());

		assertEquals(10, data.getSourceInfos().getFirstResult());
		assertEquals(20, data.getSourceInfos().getMaxResults());
		SortField sort = data.getSourceInfos().getSortFields()[0];
		assertEquals("total", sort.getFieldName());
		assertFalse(sort.isAsc());
	}

	@Test
	public void parsesVersion1AndXmlQueries() throws Exception {
		Query q = query(pastport.parse(EN, "order", new JSONDataSource(
				"{\"version\":\"1.0\",\"head\":{\"bodytype\":\"query\"},\"body\":{\"condition\":"
						+ "{\"operator\":\"=\",\"field\":\"id\",\"value\":\"3\"}}}")));
		// The version 1.0 string 3 converts to Integer 3 because id is an integer field.
		assertSimple(q.getCondition(), "id", "=", 3);

		for (String version : new String[] { "1.0", "2.0" }) {
			// The XML form uses one condition element per node, value elements for values and
			// &gt;= for >=; the sort field has no asc attribute.
			SourceData data = pastport.parse(EN, "order", new XMLDataSource("<d version=\"" + version + "\"><head>"
					+ "<bodytype>query</bodytype><maxresults>10</maxresults><sortfields><field field=\"customer\"/>"
					+ "</sortfields></head><body><condition operator=\"and\"><condition operator=\"&gt;=\" field=\"total\">"
					+ "<value>5</value></condition><condition operator=\"between\" field=\"id\"><value>1</value>"
					+ "<value>9</value></condition></condition></body></d>"));
			List<Condition> conds = ((AndCondition) query(data).getCondition()).getConditions();
			assertEquals(version, 2, conds.size());
			// The text 5 becomes BigDecimal 5, the type of total.
			assertSimple(conds.get(0), "total", ">=", new BigDecimal("5"));
			assertEquals(version, 9, ((BetweenCondition) conds.get(1)).getMaxValue());
			assertEquals(version, 10, data.getSourceInfos().getMaxResults());
			// With no asc attribute the sort is ascending.
			assertTrue(version, data.getSourceInfos().getSortFields()[0].isAsc());
		}
	}

	@Test
	public void partialCriteriaNeedSourceTypeQuery() throws Exception {
		// a criterion may break the field's facets (max-length 10) only when the source type is QUERY
		String json = "{\"version\":\"2.0\",\"head\":{\"bodytype\":\"query\"},\"body\":{\"condition\":"
				+ "{\"operator\":\"like\",\"field\":\"customer\",\"value\":\"ABCDEFGHIJKL\"}}}";
		// Without a source type, the 12-character like value breaks customer's length limit of 10
		// and is reported on a record with a null id.
		assertEquals("null{customer:Length must be at most 10}", errors(pastport, new JSONDataSource(json)));
		Query query = query(pastport.parse(EN, "order", new JSONDataSource(json), SourceType.QUERY));
		// With SourceType.QUERY the same value is kept unchanged in the condition.
		assertSimple(query.getCondition(), "customer", "like", "ABCDEFGHIJKL");
	}
}
