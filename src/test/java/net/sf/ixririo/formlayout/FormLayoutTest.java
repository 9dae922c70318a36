/*
 * Tests the form layout module. XMLFormLayoutPortImpl lists and builds layouts from a
 * DefaultLayoutProvider loaded with one classpath layouts file, and FormLayoutJSONFormat writes a
 * built layout as JSON. FormLayoutFactory parses layout XML straight into definitions. Built
 * layouts are checked for localized texts, caching, freezing and adapters, and the provider for
 * schema failures. Each test makes its own provider and port, so adapters set in one test do not
 * reach the others.
 */
package net.sf.ixririo.formlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.formlayout.component.Border;
import net.sf.ixririo.formlayout.component.BorderRegion;
import net.sf.ixririo.formlayout.component.CellGroup;
import net.sf.ixririo.formlayout.component.ColumnGroup;
import net.sf.ixririo.formlayout.component.FieldBlock;
import net.sf.ixririo.formlayout.component.FieldCell;
import net.sf.ixririo.formlayout.component.FieldColumn;
import net.sf.ixririo.formlayout.component.Flex;
import net.sf.ixririo.formlayout.component.FlexItem;
import net.sf.ixririo.formlayout.component.Flow;
import net.sf.ixririo.formlayout.component.FormLayout;
import net.sf.ixririo.formlayout.component.Grid;
import net.sf.ixririo.formlayout.component.HBox;
import net.sf.ixririo.formlayout.component.LabelCell;
import net.sf.ixririo.formlayout.component.Panel;
import net.sf.ixririo.formlayout.component.SpacerCell;
import net.sf.ixririo.formlayout.component.SubformBlock;
import net.sf.ixririo.formlayout.component.SubformCell;
import net.sf.ixririo.formlayout.component.SubformColumn;
import net.sf.ixririo.formlayout.component.TabFolder;
import net.sf.ixririo.formlayout.component.Table;
import net.sf.ixririo.formlayout.component.Tree;
import net.sf.ixririo.formlayout.component.TreeTable;
import net.sf.ixririo.formlayout.component.VBox;
import net.sf.ixririo.formlayout.config.FlexDefinition;
import net.sf.ixririo.formlayout.config.FlexItemDefinition;
import net.sf.ixririo.formlayout.config.FlowDefinition;
import net.sf.ixririo.formlayout.config.FormLayoutDefinition;
import net.sf.ixririo.formlayout.config.FormLayoutFactory;
import net.sf.ixririo.formlayout.config.HBoxDefinition;
import net.sf.ixririo.formlayout.config.TabFolderDefinition;
import net.sf.ixririo.formlayout.config.TableDefinition;
import net.sf.ixririo.formlayout.config.VBoxDefinition;
import net.sf.ixririo.formlayout.format.FormLayoutJSONFormat;
import net.sf.ixririo.formlayout.impl.DefaultLayoutProvider;
import net.sf.ixririo.formlayout.impl.XMLFormLayoutPortImpl;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class FormLayoutTest {

	/**
	 * Every port and provider here reads this one file, so the ids, counts and texts expected
	 * below all come from it.
	 */
	private static final String LAYOUTS = "classpath:/net/sf/ixririo/formlayout/layouts.xml";

	/**
	 * Layout texts are looked up for this locale, which is why the names here differ from the
	 * English ones in the JSON test.
	 */
	private static final LocaleContext ZH = () -> Locale.SIMPLIFIED_CHINESE;

	/**
	 * TemporaryFolder gives each test a fresh folder and deletes it afterwards; the schema test
	 * writes its bad file there.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static DefaultLayoutProvider provider() {
		DefaultLayoutProvider provider = new DefaultLayoutProvider();
		provider.setFormLayoutFiles(Arrays.asList(LAYOUTS));
		return provider;
	}

	/**
	 * Each call gives a fresh port with its own provider, so one port's cache and adapters are not
	 * shared with another.
	 */
	private static XMLFormLayoutPortImpl port() {
		XMLFormLayoutPortImpl port = new XMLFormLayoutPortImpl();
		port.setLayoutProvider(provider());
		return port;
	}

	/** Job 1: the layouts of a form, named for the locale, or by id when they have no name. */
	@Test
	public void listsLayoutsOfForm() {
		LayoutDescriptor[] descs = port().getFormLayouts(ZH, "order");
		Map<String, String> names = new HashMap<String, String>();
		for (LayoutDescriptor d : descs) {
			// A layout without a name for the locale reports its id as its name, as order.short
			// shows.
			names.put(d.getId(), d.getName());
			assertEquals(0, d.getPriority());
		}
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("order.default", "Dingdan");
		expected.put("order.short", "order.short");
		assertEquals(expected, names);
		// A form with no layouts gives an empty array, not null.
		assertEquals(0, port().getFormLayouts(ZH, "lines").length);
	}

	/** Job 2: every container and cell kind built for the locale, cached, frozen, adapted. */
	@Test
	public void buildsLayoutForLocale() {
		XMLFormLayoutPortImpl port = port();
		FormLayout layout = port.getFormLayout(ZH, "order.default");
		assertEquals("order", layout.getForm());
		assertEquals("Dingdan", layout.getName());
		assertEquals(2, layout.getPanels().size());
		Panel panel = layout.getRootPanel();
		assertEquals("Dingdan mianban", panel.getCaption());
		// Style text is parsed into a map keyed by property.
		assertEquals("4px", panel.getStyle().get("padding"));

		Border border = (Border) panel.getBlock();
		assertEquals("b1", border.getMark());
		assertEquals("40", border.getNorth().getStyle().get("height"));
		// An unset border region is null, not an empty region.
		assertNull(border.getSouth());

		Grid grid = (Grid) border.getNorth().getBlock();
		assertEquals(4, grid.getCols());
		assertFalse(grid.isAutoLabel());
		assertEquals(2, grid.getHGap());
		// Cells keep document order: index 0 is the label for code, and index 1 is the code field
		// with its own label.
		LabelCell label = (LabelCell) grid.getCells().get(0);
		assertEquals("Bianma", label.getLabel());
		assertEquals("code", label.getLabelFor());
		FieldCell code = (FieldCell) grid.getCells().get(1);
		assertEquals("Code", code.getLabel());
		assertEquals(2, code.getColspan());
		assertEquals(1, code.getRowspan());
		assertEquals("text", code.getWidget().getType());
		SubformCell customer = (SubformCell) grid.getCells().get(2);
		assertEquals("lookup", customer.getWidget().getType());
		assertEquals("v1", customer.getWidget().getParams().get("p1"));
		// Index 3 is a spacer spanning two rows, and index 4 is a group cell wrapping a field
		// block.
		assertEquals(2, ((SpacerCell) grid.getCells().get(3)).getRowspan());
		assertEquals("note", ((FieldBlock) ((CellGroup) grid.getCells().get(4)).getBlock()).getName());

		// Tab items keep document order: a table, a tree, then a tree table.
		TabFolder tabs = (TabFolder) border.getCenter().getBlock();
		assertEquals("Tabs", tabs.getCaption());
		assertEquals(3, tabs.getItems().size());
		assertEquals("Mingxi", tabs.getItems().get(0).getLabel());
		Table table = (Table) tabs.getItems().get(0).getBlock();
		assertEquals("multi", table.getSelector());
		FieldColumn product = (FieldColumn) table.getColumns().get(0);
		assertEquals(120, product.getWidth());
		assertEquals("right", product.getStyle().get("align"));
		assertEquals("parts", ((SubformColumn) table.getColumns().get(1)).getName());
		// A column group holds its own nested list of columns.
		ColumnGroup group = (ColumnGroup) table.getColumns().get(2);
		assertEquals("Amounts", group.getLabel());
		assertEquals("qty", ((FieldColumn) group.getColumns().get(0)).getName());
		Tree tree = (Tree) tabs.getItems().get(1).getBlock();
		assertEquals("leaf", tree.getLeaffield());
		TreeTable treeTable = (TreeTable) tabs.getItems().get(2).getBlock();
		assertEquals("id", treeTable.getKeyfield());
		assertEquals(1, treeTable.getColumns().size());

		VBox vbox = (VBox) border.getWest().getBlock();
		assertEquals(5, vbox.getGap());
		assertEquals(2, vbox.getRows().size());
		// At this level a hidden condition is kept as its source text.
		assertEquals("a > 1", vbox.getRows().get(0).getHidden());
		HBox hbox = (HBox) vbox.getRows().get(0).getBlock();
		assertEquals("x", ((FieldBlock) hbox.getColumns().get(0).getBlock()).getName());
		Flex flex = (Flex) vbox.getRows().get(1).getBlock();
		assertEquals("column", flex.getDirection());
		assertEquals("nowrap", flex.getWrap());
		FlexItem flexItem = flex.getItems().get(0);
		assertEquals(2, flexItem.getGrow());
		assertEquals("y", ((FieldBlock) flexItem.getBlock()).getName());
		Flow flow = (Flow) border.getEast().getBlock();
		assertEquals(4, flow.getHGap());
		assertEquals("customer", ((SubformBlock) flow.getItems().get(0).getBlock()).getName());

		// frozen
		try {
			// A layout built by the port is frozen, so a setter throws
			// UnsupportedOperationException with the message Unmodifiable object.
			grid.setCols(1);
			fail();
		} catch (UnsupportedOperationException e) {
			assertEquals("Unmodifiable object", e.getMessage());
		}
		// cached: a new wrapper around the same built panels
		FormLayout again = port.getFormLayout(ZH, "order.default");
		// Each call wraps the layout in a new FormLayout, but the panels list is the same object,
		// so the built panels come from a cache.
		assertNotSame(layout, again);
		assertSame(layout.getPanels(), again.getPanels());
		// setModifiable gives a layout that can be changed, on copies of the panels
		again.setModifiable();
		assertTrue(again.isModifiable());
		// After setModifiable the panels are copies, so changing them leaves the cached panels
		// untouched.
		assertNotSame(layout.getPanels(), again.getPanels());

		// adapters run in order; a null result keeps the layout
		final Locale[] seen = new Locale[1];
		// The first adapter records the locale from its context and returns a renamed clone. The
		// second returns null, and the result still carries the first adapter's name, so a null
		// result keeps the incoming layout.
		port.setLayoutAdapters(Arrays.asList((ctx, l) -> {
			seen[0] = ctx.getLocaleContext().getLocale();
			FormLayout copy = (FormLayout) l.clone();
			copy.setName("adapted");
			return copy;
		}, (ctx, l) -> null));
		FormLayout adapted = port.getFormLayout(ZH, "order.default");
		assertEquals("adapted", adapted.getName());
		assertEquals(Locale.SIMPLIFIED_CHINESE, seen[0]);
		// The layout returned through the adapters is modifiable.
		assertTrue(adapted.isModifiable());
	}

	/** Job 3: the layout as JSON, each hidden expression as an expression tree. */
	@Test
	public void writesLayoutAsJson() {
		// With the English locale the texts come out as Order and Order panel.
		FormLayout layout = port().getFormLayout(() -> Locale.ENGLISH, "order.default");
		JSONObject json = new JSONObject(new FormLayoutJSONFormat(layout).getJSONString());
		assertEquals("order.default", json.getString("id"));
		assertEquals("Order", json.getString("name"));
		JSONObject panel = json.getJSONObject("panels").getJSONObject("order");
		assertEquals("Order panel", panel.getString("label"));
		// A panel object carries no type key, while each block inside it does.
		assertFalse(panel.has("type"));
		JSONObject border = panel.getJSONObject("item");
		assertEquals("border", border.getString("type"));
		JSONObject vbox = border.getJSONObject("items").getJSONObject("west").getJSONObject("item");
		assertEquals("vbox", vbox.getString("type"));
		assertEquals("a > 1", vbox.getJSONArray("items").getJSONObject(0).getString("hidden"));
		JSONObject flex = vbox.getJSONArray("items").getJSONObject(1).getJSONObject("item");
		// A flex block is written with type hbox, and its direction goes under a separate key.
		assertEquals("hbox", flex.getString("type"));
		assertEquals("column", flex.getString("direction"));
		JSONObject flexItem = flex.getJSONArray("items").getJSONObject(0);
		assertEquals(2, flexItem.getInt("grow"));
		// An item's grow, order and shrink are written as given, including a shrink of 0.
		assertEquals(3, flexItem.getInt("order"));
		assertEquals(0, flexItem.getInt("shrink"));

		JSONObject exps = json.getJSONObject("expressions");
		// Expressions are gathered into one top-level map keyed by source text. This layout has
		// two: b, written as a field node, and a > 1, written as a fun node with args a and 1.
		assertEquals(2, exps.length());
		assertEquals("field", exps.getJSONObject("b").getString("type"));
		assertEquals("b", exps.getJSONObject("b").getString("name"));
		JSONObject gt = exps.getJSONObject("a > 1");
		assertEquals("fun", gt.getString("type"));
		assertEquals("a", gt.getJSONArray("args").getJSONObject(0).getString("name"));
		assertEquals(1, gt.getJSONArray("args").getJSONObject(1).getInt("value"));
	}

	/**
	 * Parts made in code: a cell takes its modifiability for its style, and a region, group cell
	 * or flex item with no block clones to one with no block.
	 */
	@Test
	public void partsMadeInCode() {
		try {
			// A cell given a supplier returning false gets an unmodifiable style map, so put
			// throws.
			new FieldCell(() -> false).getStyle().put("color", "red");
			fail();
		} catch (UnsupportedOperationException e) {
		}
		Border border = new Border();
		border.setNorth(new BorderRegion());
		// Cloning a region, group cell or flex item that has no block gives a clone whose block is
		// null, not an exception.
		assertNull(((Border) border.clone()).getNorth().getBlock());
		assertNull(((CellGroup) new CellGroup().clone()).getBlock());
		Flex flex = new Flex();
		flex.getItems().add(new FlexItem());
		assertNull(((Flex) flex.clone()).getItems().get(0).getBlock());
	}

	/** An unknown id gives null, not a fault. */
	@Test
	public void unknownIdGivesNull() {
		assertNull(port().getFormLayout(ZH, "order.none"));
	}

	/**
	 * A file that breaks the schema fails with s.formlayout.resource naming the file; layouts of
	 * the files read before it stay registered.
	 */
	@Test
	public void schemaViolationFailsWithResourceFault() throws Exception {
		// The bad file is well-formed XML, so only schema validation can reject it.
		File bad = tmp.newFile("bad.xml");
		Files.write(bad.toPath(), ("<form-layouts xmlns=\"urn:xmlform:form-layout:1.0\">"
				+ "<form-layout id=\"bad\" form=\"order\"><panel form=\"order\">"
				+ "<grid cols=\"1\" autolabel=\"yes\"><field name=\"code\"/></grid>"
				+ "</panel></form-layout></form-layouts>").getBytes(StandardCharsets.UTF_8));
		DefaultLayoutProvider provider = new DefaultLayoutProvider();
		// The fault string begins with the file name in this file: form, followed by a space.
		String badName = "file:" + bad.getPath();
		try {
			// LAYOUTS is read before the bad file, and the failure is thrown from the setter
			// itself.
			provider.setFormLayoutFiles(Arrays.asList(LAYOUTS, badName));
			fail();
		} catch (XMLFormException e) {
			assertEquals(LayoutProvider.SE_LAYOUT_RESOURCE, e.getFaultCode());
			assertTrue(e.getFaultString(), e.getFaultString().startsWith(badName + " "));
			// the parser alone accepts autolabel="yes"; the schema rejects it
			assertTrue(e.getCause().getCause() instanceof SAXParseException);
			assertTrue(e.getFaultString(), e.getFaultString().contains("'yes'"));
		}
		// The two order layouts from LAYOUTS stay registered after the bad file fails.
		assertEquals(2, provider.getFormLayouts(ZH, "order").size());
	}

	/**
	 * Parser rules: flex is parsed, a flex item's grow/shrink/order come from the item, a
	 * caption of a tabfolder, vbox, flow, hbox or flex is the caption and not an item, and a
	 * column's style is read.
	 */
	@Test
	public void parsesFlexCaptionsAndColumnStyle() throws Exception {
		// A single chain nests tabfolder, vbox, flow, hbox and flex, each with a caption, down to
		// a table whose field carries a style.
		String xml = "<form-layouts xmlns=\"urn:xmlform:form-layout:1.0\"><form-layout id=\"m\" form=\"f\">"
				+ "<panel form=\"f\"><tabfolder><caption><text>T</text></caption><item>"
				+ "<vbox><caption><text>V</text></caption><row>"
				+ "<flow><caption><text>W</text></caption><item>"
				+ "<hbox><caption><text>H</text></caption><col>"
				+ "<flex><caption><text>X</text></caption><item grow=\"2\" shrink=\"0\" order=\"3\">"
				+ "<table><field name=\"a\" style=\"color:'red'\"/></table>"
				+ "</item></flex></col></hbox></item></flow></row></vbox></item></tabfolder></panel>"
				+ "</form-layout></form-layouts>";
		// The factory parses without any port or provider and returns definitions keyed by layout
		// id.
		Map<String, FormLayoutDefinition> layouts = new FormLayoutFactory()
				.parseFormLayout(new InputSource(new StringReader(xml)));
		TabFolderDefinition tabs = (TabFolderDefinition) layouts.get("m").getRootPanel().getBlock();
		// A count of 1 shows the caption was not taken as an item.
		assertEquals(1, tabs.getItems().size());
		assertEquals("T", tabs.getCaption().getText(Locale.ENGLISH));
		VBoxDefinition vbox = (VBoxDefinition) tabs.getItems().get(0).getBlock();
		assertEquals(1, vbox.getRows().size());
		FlowDefinition flow = (FlowDefinition) vbox.getRows().get(0).getBlock();
		assertEquals(1, flow.getItems().size());
		HBoxDefinition hbox = (HBoxDefinition) flow.getItems().get(0).getBlock();
		assertEquals(1, hbox.getColumns().size());
		FlexDefinition flex = (FlexDefinition) hbox.getColumns().get(0).getBlock();
		assertEquals("X", flex.getCaption().getText(Locale.ENGLISH));
		List<FlexItemDefinition> items = flex.getItems();
		assertEquals(1, items.size());
		assertEquals(2, items.get(0).getGrow());
		assertEquals(0, items.get(0).getShrink());
		assertEquals(3, items.get(0).getOrder());
		TableDefinition table = (TableDefinition) items.get(0).getBlock();
		// The style text color:'red' yields red without the quotes.
		assertEquals("red", table.getColumns().get(0).getStyle().get("color"));
	}
}
