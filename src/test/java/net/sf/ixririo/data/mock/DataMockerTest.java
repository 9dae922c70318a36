/*
 * Checks the mockers against forms loaded from the mock.xml config. Form "mockorder" is mocked as
 * a map, a list of maps, JSON text, an Order bean and a list of beans, and the JSON is parsed back
 * into Order and Item beans. Form "node", which reaches itself through children, mocks with an
 * empty children list. A FieldValueMocker registered under the name "string" replaces the values
 * of string fields only.
 */
package net.sf.ixririo.data.mock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.XMLFormPastport;
import net.sf.ixririo.data.FieldValueMockContext;
import net.sf.ixririo.data.FieldValueMocker;
import net.sf.ixririo.data.source.JSONDataSource;
import net.sf.ixririo.impl.DefaultConfigurationProvider;
import net.sf.ixririo.impl.DefaultMockerProvider;

public class DataMockerTest {

	/**
	 * The lambda supplies the locale; Locale.ENGLISH prints as "en", which shows up in values such
	 * as "name@en".
	 */
	private static final LocaleContext EN = () -> Locale.ENGLISH;

	/** The class of form "mockorder". */
	public static class Order {
		private Integer id;
		private String name;
		private String code;
		private LocalDate created;
		/**
		 * Count and month are checked only on the bean mockers, which must fill BigInteger and
		 * YearMonth fields.
		 */
		private BigInteger count;
		private YearMonth month;
		private List tags;
		private List items;

		public Integer getId() {
			return id;
		}

		public void setId(Integer id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public LocalDate getCreated() {
			return created;
		}

		public void setCreated(LocalDate created) {
			this.created = created;
		}

		public BigInteger getCount() {
			return count;
		}

		public void setCount(BigInteger count) {
			this.count = count;
		}

		public YearMonth getMonth() {
			return month;
		}

		public void setMonth(YearMonth month) {
			this.month = month;
		}

		public List getTags() {
			return tags;
		}

		public void setTags(List tags) {
			this.tags = tags;
		}

		public List getItems() {
			return items;
		}

		public void setItems(List items) {
			this.items = items;
		}
	}

	/** The class of form "mockitem". */
	public static class Item {
		private Integer qty;

		public Integer getQty() {
			return qty;
		}

		public void setQty(Integer qty) {
			this.qty = qty;
		}
	}

	/**
	 * The cast relies on the pastport's default configuration provider; the config file defines
	 * the forms these tests mock.
	 */
	private static XMLFormPastport pastport() {
		XMLFormPastport p = new XMLFormPastport();
		((DefaultConfigurationProvider) p.getConfigurationProvider())
				.addConfigFiles(Arrays.asList("classpath:/net/sf/ixririo/format/mock.xml"));
		return p;
	}

	/**
	 * The test expects the same name, the same code, exactly five tags and one item on every
	 * mocked order, including each row of a list.
	 */
	private static void assertOrder(String what, Map o) {
		assertTrue(what, o.get("id") instanceof Integer);
		assertEquals(what, "Order name", o.get("name"));
		assertEquals(what, "code", o.get("code"));
		assertTrue(what, o.get("created") instanceof LocalDate);
		assertEquals(what, 5, ((List) o.get("tags")).size());
		List items = (List) o.get("items");
		assertEquals(what, 1, items.size());
		assertTrue(what, ((Map) items.get(0)).get("qty") instanceof Integer);
	}

	@Test
	public void mocksAFormAsMapsJsonAndBeans() throws Exception {
		XMLFormPastport p = pastport();
		assertOrder("map", p.mock(EN, "mockorder", new MapDataMocker()));
		// The constructor argument sets the row count: three maps come back, and the last one is
		// checked like the single map.
		List<Map> maps = p.mock(EN, "mockorder", new MapListDataMocker(3));
		assertEquals(3, maps.size());
		assertOrder("map list", maps.get(2));

		// The JSON text has a body array of rows; parsing it back with form "mockorder" yields
		// Order beans whose items are Item beans.
		String json = p.mock(EN, "mockorder", new JSONDataMocker());
		assertEquals("Order name", new JSONObject(json).getJSONArray("body").getJSONObject(0).getString("name"));
		Order parsed = (Order) p.parse(EN, "mockorder", new JSONDataSource(json)).getData().get(0);
		assertEquals("Order name", parsed.getName());
		assertEquals(5, parsed.getTags().size());
		assertTrue(((Item) parsed.getItems().get(0)).getQty() != null);

		// The generic parameter only types the result; the form's class decides what is built.
		Order order = p.mock(EN, "mockorder", new POJODataMocker<Order>());
		assertEquals("code", order.getCode());
		assertTrue(order.getCreated() != null);
		assertTrue(order.getCount() != null && order.getMonth() != null);
		assertEquals(5, order.getTags().size());
		assertTrue(((Item) order.getItems().get(0)).getQty() != null);
		List<Order> orders = p.mock(EN, "mockorder", new POJOListDataMocker<Order>(2));
		assertEquals(2, orders.size());
		assertEquals("Order name", orders.get(1).getName());
	}

	@Test
	public void stopsAtAFormThatReachesItself() throws Exception {
		XMLFormPastport p = pastport();
		// Form "node" refers to itself through children, so mocking stops there and leaves an
		// empty list instead of recursing without end.
		Map node = p.mock(EN, "node", new MapDataMocker());
		assertEquals("title", node.get("title"));
		assertTrue(((List) node.get("children")).isEmpty());
		JSONObject json = new JSONObject(p.mock(EN, "node", new JSONDataMocker()));
		assertEquals(0, json.getJSONArray("body").getJSONObject(0).getJSONArray("children").length());
	}

	@Test
	public void usesAMockerAddedForAType() throws Exception {
		// The mocker is registered under the name "string", so it takes over string fields: name
		// gives "name@en" and each tag gives "tags@en".
		XMLFormPastport p = pastport();
		((DefaultMockerProvider) p.getMockerProvider()).addFieldValueMockers(Arrays.asList((FieldValueMocker) new FieldValueMocker() {
			public String getName() {
				return "string";
			}

			public Object mockValue(FieldValueMockContext ctx) {
				return ctx.getField().getName() + "@" + ctx.getLocaleContext().getLocale();
			}
		}));
		// Field id keeps its Integer from the default mocker, so only string fields are affected.
		Map o = p.mock(EN, "mockorder", new MapDataMocker());
		assertEquals("name@en", o.get("name"));
		assertEquals("tags@en", ((List) o.get("tags")).get(0));
		assertTrue(o.get("id") instanceof Integer);
	}
}
