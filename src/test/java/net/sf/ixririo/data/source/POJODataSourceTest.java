/*
 * Checks Java objects as records of forms beanOrder and shipment, using the configuration from
 * JSONDataSourceTest.pastport(). POJODataSource validates the objects and returns copies, or
 * returns the same objects when built with the check-only flag. NullPOJODataSource returns its
 * list unchecked, together with paging values. Errors are compared through
 * JSONDataSourceTest.describe.
 */
package net.sf.ixririo.data.source;

import static net.sf.ixririo.data.source.JSONDataSourceTest.EN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import net.sf.ixririo.XMLFormPastport;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.SourceData;

/**
 * Bean records: checked and copied (POJODataSource) or passed through (NullPOJODataSource).
 */
public class POJODataSourceTest {

	private static XMLFormPastport pastport;

	@BeforeClass
	public static void setUp() {
		pastport = JSONDataSourceTest.pastport();
	}

	/**
	 * A null total leaves total unset; each SKU adds a Map line with qty 1, so passing no SKUs
	 * leaves lines empty.
	 */
	private static OrderBean order(Integer id, String customer, String total, String... skus) {
		OrderBean bean = new OrderBean();
		bean.setId(id);
		bean.setCustomer(customer);
		bean.setTotal(total == null ? null : new BigDecimal(total));
		for (String sku : skus) {
			Map line = new HashMap();
			line.put("sku", sku);
			line.put("qty", 1);
			bean.getLines().add(line);
		}
		return bean;
	}

	@Test
	public void validatesAndCopiesBeans() throws Exception {
		OrderBean src = order(3, "C1", "2.5", "A");
		SourceData data = pastport.parse(EN, "beanOrder", new POJODataSource(src));

		OrderBean copy = (OrderBean) data.getData().get(0);
		// The returned record is a new bean with the same values, not the source object.
		assertNotSame(src, copy);
		assertEquals(Integer.valueOf(3), copy.getId());
		assertEquals("C1", copy.getCustomer());
		assertEquals(new BigDecimal("2.5"), copy.getTotal());
		assertEquals("A", copy.getLines().get(0).get("sku"));
		assertEquals(0, data.getSourceInfos().getSourceInfo(copy).getLevel());
		// Source infos are looked up by record object: the copy is at level 0 and its line at
		// level 1, as for JSON.
		assertEquals(1, data.getSourceInfos().getSourceInfo(copy.getLines().get(0)).getLevel());

		// checks only: the same objects come back
		data = pastport.parse(EN, "beanOrder", new POJODataSource(Arrays.asList(src), true));
		assertSame(src, data.getData().get(0));
	}

	@Test
	public void namesEveryInvalidBeanAndField() {
		// The first bean repeats SKU A in two lines; the second lacks an id, has a 12-character
		// customer and a negative total.
		List beans = Arrays.asList(order(1, "C1", "1", "A", "A"), order(null, "CCCCCCCCCCCC", "-1"));
		try {
			pastport.parse(EN, "beanOrder", new POJODataSource(beans));
			fail();
		} catch (DataSourceException e) {
			// Beans carry no record id, so forms print as null; only one of the two A lines is
			// flagged.
			assertEquals("null{lines:[null{sku:Values of SKU must be unique}]},"
					+ "null{customer:Length must be at most 10, id:Value is required, total:Value must be at least 0}",
					JSONDataSourceTest.describe(e.getInvalidForms()));
		}
	}

	@Test
	public void nullSubformIsAbsentAndSingleSubformIsOneObject() throws Exception {
		OrderBean bean = order(1, "C1", "1");
		bean.setLines(null);
		// A bean whose lines were set to null yields a copy whose lines list is empty.
		OrderBean beanCopy = (OrderBean) pastport.parse(EN, "beanOrder", new POJODataSource(bean)).getData().get(0);
		assertTrue(beanCopy.getLines().isEmpty());

		Map line = new HashMap();
		line.put("sku", "A");
		line.put("qty", 1);
		Map shipment = new HashMap();
		shipment.put("item", line);
		shipment.put("lines", null);
		// A single subform value stays one Map rather than a list, and the null lines entry is
		// left out of the copy.
		Map copy = (Map) pastport.parse(EN, "shipment", new POJODataSource(shipment)).getData().get(0);
		assertEquals("A", ((Map) copy.get("item")).get("sku"));
		assertFalse(copy.containsKey("lines"));
		shipment.put("item", null);
		assertFalse(((Map) pastport.parse(EN, "shipment", new POJODataSource(shipment)).getData().get(0))
				.containsKey("item"));
	}

	@Test
	public void passesListThroughUnchecked() throws Exception {
		List beans = Arrays.asList(order(null, "CCCCCCCCCCCC", "-1"));
		// 20 and 10 become the first result and max results in the source infos; the invalid bean
		// is not checked.
		SourceData data = pastport.parse(EN, "beanOrder", new NullPOJODataSource(beans, 20, 10));
		assertSame(beans, data.getData());
		assertEquals(20, data.getSourceInfos().getFirstResult());
		assertEquals(10, data.getSourceInfos().getMaxResults());
	}
}
