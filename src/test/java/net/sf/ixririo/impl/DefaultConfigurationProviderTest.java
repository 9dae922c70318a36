/*
 * Exercises DefaultConfigurationProvider's ways of getting form and type definitions. It loads XML
 * config files (the shared shop resource on the classpath, or small files written on the fly),
 * classes annotated with @Form and @Types (registered eagerly or resolved lazily by class),
 * shorthand field lists, and ready-made definition instances in chained providers. Each test
 * builds its own provider, loads one kind of input, then reads definitions back through getForm
 * and getType with an English locale context. It asserts on their mostly string-valued attributes.
 * Refused input is checked through the fault code and fault string of XMLFormException.
 */
package net.sf.ixririo.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.XMLFormPastport;
import net.sf.ixririo.config.DefinitionSetter;
import net.sf.ixririo.config.FieldArgumentDefinition;
import net.sf.ixririo.config.FieldDefinition;
import net.sf.ixririo.config.FieldReferenceDefinition;
import net.sf.ixririo.config.FormDefinition;
import net.sf.ixririo.config.ImportFieldDefinition;
import net.sf.ixririo.config.SetFieldSource;
import net.sf.ixririo.config.SetFormSource;
import net.sf.ixririo.config.SeverityLevelDefinition;
import net.sf.ixririo.config.SubformDefinition;
import net.sf.ixririo.config.TypeDefinition;
import net.sf.ixririo.config.UniqueDefinition;
import net.sf.ixririo.config.annotation.Check;
import net.sf.ixririo.config.annotation.Facets;
import net.sf.ixririo.config.annotation.Field;
import net.sf.ixririo.config.annotation.FieldType;
import net.sf.ixririo.config.annotation.Form;
import net.sf.ixririo.config.annotation.Reference;
import net.sf.ixririo.config.annotation.Severity;
import net.sf.ixririo.config.annotation.SeverityLevel;
import net.sf.ixririo.config.annotation.Subform;
import net.sf.ixririo.config.annotation.Subtype;
import net.sf.ixririo.config.annotation.SuperField;
import net.sf.ixririo.config.annotation.TextField;
import net.sf.ixririo.config.annotation.Transient;
import net.sf.ixririo.config.annotation.Type;
import net.sf.ixririo.config.annotation.Types;
import net.sf.ixririo.data.valuetext.StringValueText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DefaultConfigurationProviderTest {
	/**
	 * Classpath location of the shared config; the assertions in testConfigFile and
	 * testChainsAndInstances depend on its exact content.
	 */
	static final String SHOP = "classpath:/net/sf/ixririo/config/shop.xml";

	/**
	 * Locale context passed to every getForm and getType lookup below; it always answers English.
	 */
	static final LocaleContext EN = () -> Locale.ENGLISH;

	/**
	 * Opening root element carrying the config namespace; the inline XML strings append their
	 * elements and close the root themselves. testRefusedFiles shows that a root without this
	 * namespace is refused.
	 */
	static final String NS = "<xml-forms xmlns=\"urn:xmlform:config:1.0\">";

	/**
	 * Gives each test a fresh folder that is deleted afterwards, so files written by file() never
	 * carry over to another test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the XML as UTF-8 to a new temporary file and returns its location as "file:" plus the
	 * absolute path, the form addConfigFiles takes alongside "classpath:" locations.
	 */
	private String file(String xml) throws IOException {
		File f = tmp.newFile();
		Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return "file:" + f.getAbsolutePath();
	}

	/**
	 * Reads the English text of a multilingual text set; it keeps the many label and message
	 * assertions short.
	 */
	private static String en(net.sf.ixririo.util.I18NTexts texts) {
		return texts.get(Locale.ENGLISH).getText();
	}

	/** Job 1: one config file with types and forms; every part lands in the definitions. */
	@Test
	public void testConfigFile() {
		// Nothing is registered before addConfigFiles, so every definition found below comes from
		// the shop file.
		DefaultConfigurationProvider p = new DefaultConfigurationProvider();
		p.addConfigFiles(Arrays.asList(SHOP));

		// custom type, subtype and inline field type
		TypeDefinition amount = p.getType(EN, "shop.amount");
		// Facets are keyed by their XML attribute names, and their values come back as strings,
		// not numbers.
		assertEquals("decimal", amount.getBase());
		assertEquals("Amount", en(amount.getLabel()));
		assertEquals("0", amount.getFacets().get("min-inclusive").getValue());
		assertEquals("2", amount.getFacets().get("fraction-digits").getValue());
		assertEquals("value < 1000000", amount.getChecks().get(0).getExp());
		assertEquals("Too large", en(amount.getChecks().get(0).getTexts()));
		// A custom type can serve as the base of another; the default's value and always
		// attributes are both kept as strings.
		TypeDefinition price = p.getType(EN, "shop.price");
		assertEquals("shop.amount", price.getBase());
		assertEquals("1", price.getDefault().getValue());
		assertEquals("0", price.getDefault().getAlways());
		// A type declared inline on a field is registered under the form name, a dot and the field
		// name, here order.cust; annOrder.cc below follows the same pattern.
		TypeDefinition cust = p.getType(EN, "order.cust");
		assertEquals("string", cust.getBase());
		assertEquals("20", cust.getFacets().get("max-length").getValue());

		FormDefinition order = p.getForm(EN, "order");
		assertEquals("shop.gen.Order", order.getFormClass());
		assertEquals("Bestellung", order.getCaption().get(Locale.GERMAN).getText());
		// removable is kept as the literal string from the file: "0" here and "1" on party.
		assertEquals("0", order.getRemovable());
		assertEquals("1", p.getForm(EN, "party").getRemovable());
		assertEquals("total > 100 ? 'high' : 'low'", order.getSeverity().getExp());
		SeverityLevelDefinition high = order.getSeverity().getLevels().get("high");
		assertEquals("2", high.getValue());
		assertEquals("High", en(high.getTexts()));
		assertEquals("shop", order.getMetas().get("owner"));
		assertEquals("1", order.getFlags().get("audit"));
		// The uniques list has to be cast to UniqueDefinition; its field names keep the order they
		// are listed in.
		assertArrayEquals(new String[] { "no", "cust" }, ((UniqueDefinition) order.getUniques().get(0)).getFields());

		// Fields imported from another form are kept apart from the form's own fields and do not
		// show up in getFields.
		ImportFieldDefinition imp = order.getImportFields().get(0);
		assertEquals("party", imp.getForm());
		assertTrue(imp.isInclude());
		assertArrayEquals(new String[] { "id", "name" }, imp.getFields());
		assertEquals("1", imp.getReadonly());
		// An attribute left out of the file stays null; it is not filled with a default.
		assertNull(imp.getRequired());

		// The field map keeps file order, so copying its keys into a list and comparing against an
		// exact list checks that order.
		assertEquals(Arrays.asList("no", "cust", "status", "start", "end", "total"), new ArrayList<>(order.getFields().keySet()));
		FieldDefinition no = order.getFields().get("no");
		assertEquals("1", no.getKey());
		assertEquals("1", no.getRequired());
		// A field without a type attribute reports null here; any fallback is left to later
		// stages.
		assertNull(no.getType());
		assertEquals("No.", en(no.getLabel()));
		assertEquals("[A-Z]{2}[0-9]+", no.getPattern().getRegex());
		assertEquals("two letters, then digits", en(no.getPattern().getDescriptions()));
		FieldDefinition custField = order.getFields().get("cust");
		assertEquals("order.cust", custField.getType());
		assertEquals("3", custField.getMaxoccurs());

		FieldDefinition status = order.getFields().get("status");
		assertEquals("statusText", status.getTextfield());
		assertEquals("1", status.getHastext());
		assertEquals("'new'", status.getDefault().getValue());
		assertEquals("2", status.getDefault().getAlways());
		FieldReferenceDefinition ref = status.getReference();
		assertEquals("statusList", ref.getAction());
		assertEquals("id", ref.getKeyField());
		assertEquals("name", ref.getTextField());
		// A reference argument either names a field (value null) or carries a literal value, as
		// lang does on the next lines.
		FieldArgumentDefinition shopArg = ref.getArguments().get("shop");
		assertEquals("no", shopArg.getField());
		assertNull(shopArg.getValue());
		assertEquals("en", ref.getArguments().get("lang").getValue());
		assertEquals("1", ref.getProperties().get("cache"));
		assertEquals("select", status.getWidget().getType());
		assertEquals("3", status.getWidget().getParams().get("size"));
		assertEquals("total", status.getInfections().get("paid").getField());
		assertEquals("s", status.getMetas().get("hint"));
		assertEquals("yes", status.getFlags().get("hot"));

		FieldDefinition start = order.getFields().get("start");
		assertEquals("le", start.getRelations().get(0).getName());
		assertEquals("end", start.getRelations().get(0).getField());
		FieldDefinition total = order.getFields().get("total");
		assertEquals("shop.amount", total.getType());
		assertEquals("total >= 0", total.getChecks().get(0).getExp());
		assertEquals("Negative", en(total.getChecks().get(0).getTexts()));

		SubformDefinition lines = order.getSubforms().get("lines");
		assertEquals("orderLine", lines.getForm());
		assertEquals("1", lines.getMinoccurs());
		// Integer.MAX_VALUE written as a string; it is the upper bound the loader stores for this
		// subform.
		assertEquals("2147483647", lines.getMaxoccurs());
		assertEquals("1", lines.getInsertable());
		assertEquals("Lines", en(lines.getLabel()));
		assertEquals("1", lines.getFlags().get("sorted"));
		assertEquals("sum(lines.price)", lines.getSummary().getExp());
		assertEquals("total", lines.getSummary().getField());
		// Unlike the string-valued flags elsewhere, the summary's always setting is a boolean.
		assertTrue(lines.getSummary().getAlways());

		// a base form keeps only its own fields and names its base; it has no class of its own
		FormDefinition big = p.getForm(EN, "bigOrder");
		// A form with a base keeps only the fields it declares itself (vip) and records the base
		// name instead of copying order's fields.
		assertEquals("order", big.getBase());
		assertNull(big.getFormClass());
		assertEquals(Collections.singleton("vip"), big.getFields().keySet());
		// A form without a class of its own reports java.util.HashMap as its form class.
		assertEquals("java.util.HashMap", p.getForm(EN, "party").getFormClass());

		// Unknown names give null rather than an exception.
		assertNull(p.getForm(EN, "nothing"));
		assertNull(p.getType(EN, "shop.nothing"));
	}

	/** A file that breaks the schema, a reserved form name, bad type names and a missing file. */
	@Test
	public void testRefusedFiles() throws IOException {
		// Cases in order: an unknown element, a root without the namespace, the reserved form name
		// XmlFormUser, a plain type name (dotted names such as shop.amount load), a built-in type
		// name, and one name declared twice.
		assertRefused(file(NS + "<form name=\"a\"><bogus/></form></xml-forms>"), "bogus");
		assertRefused(file("<xml-forms><form name=\"a\"/></xml-forms>"), "xml-forms");
		assertRefused(file(NS + "<form name=\"XmlFormUser\"/></xml-forms>"), "XmlFormUser");
		assertRefused(file(NS + "<type name=\"amount\"/></xml-forms>"), "amount");
		assertRefused(file(NS + "<type name=\"string\"/></xml-forms>"), "string");
		assertRefused(file(NS + "<type name=\"a.b\"/><type name=\"a.b\"/></xml-forms>"), "a.b");
		// An empty detail is contained in any string, so this case only checks the fault code and
		// the location prefix.
		assertRefused("classpath:/net/sf/ixririo/config/missing.xml", "");

		// files before the failing one stay registered
		DefaultConfigurationProvider p = new DefaultConfigurationProvider();
		try {
			// The list is processed in order: the shop file is loaded before the second file
			// fails.
			p.addConfigFiles(Arrays.asList(SHOP, file(NS + "<form name=\"a\"><bogus/></form></xml-forms>")));
			fail();
		}
		catch (XMLFormException e) {
			assertEquals("s.config.resource", e.getFaultCode());
		}
		// Nothing is rolled back, so definitions from the shop file stay available after the
		// failure.
		assertNotNull(p.getForm(EN, "order"));
	}

	/**
	 * Asserts that loading fails with fault code s.config.resource, and that the fault string
	 * starts with the location followed by a space and mentions the detail. For example, a missing
	 * file "classpath:/x.xml" must give a message beginning "classpath:/x.xml ".
	 */
	private void assertRefused(String location, String detail) {
		try {
			new DefaultConfigurationProvider().addConfigFiles(Arrays.asList(location));
			// Reached only if no exception was thrown; the message names the location that was
			// wrongly accepted.
			fail(location);
		}
		catch (XMLFormException e) {
			assertEquals("s.config.resource", e.getFaultCode());
			assertTrue(e.getFaultString(), e.getFaultString().startsWith(location + " "));
			assertTrue(e.getFaultString(), e.getFaultString().contains(detail));
		}
	}

	/** A type naming an unknown base loads; the form using it fails when it is built. */
	@Test
	public void testUnknownBase() throws IOException {
		XMLFormPastport pastport = new XMLFormPastport();
		// The test relies on XMLFormPastport's provider being a DefaultConfigurationProvider, so
		// that it can load the file straight into it.
		DefaultConfigurationProvider p = (DefaultConfigurationProvider) pastport.getConfigurationProvider();
		p.addConfigFiles(Arrays.asList(file(NS + "<type name=\"x.odd\" base=\"x.missing\"/>"
				+ "<form name=\"odd\"><field name=\"a\" type=\"x.odd\"/></form></xml-forms>")));
		// Loading does not resolve the base; the unknown name is stored as given.
		assertEquals("x.missing", p.getType(EN, "x.odd").getBase());
		try {
			// Building the form resolves its field types, and only then does the missing base
			// surface as s.type.unknown.
			pastport.getXMLForm(EN, "odd");
			fail();
		}
		catch (XMLFormException e) {
			assertEquals("s.type.unknown", e.getFaultCode());
			assertTrue(e.getFaultString(), e.getFaultString().contains("x.missing"));
		}
	}

	/** Definition setters: phases in order, only for fields of the class, none for a base form. */
	@Test
	public void testDefinitionSetter() throws IOException {
		// Records each callback in the order it arrives, so the final assertion checks both which
		// callbacks ran and their order.
		final List<String> calls = new ArrayList<String>();
		DefaultConfigurationProvider p = new DefaultConfigurationProvider();
		// The setter is added to the factory's list before loading, so it runs for the forms in
		// the file that follows.
		p.getConfigurationFactory().getFactoryProperty().getDefinitionSetters().add(new DefinitionSetter() {
			public void preSetForm(SetFormSource source, FormDefinition form) {
				calls.add("pre " + form.getName() + " " + source.getSourceClass().getSimpleName());
			}

			public void setField(SetFieldSource source, FieldDefinition field) {
				calls.add("field " + field.getName() + " " + source.getSourceField().getName());
			}

			public void setSubform(SetFieldSource source, SubformDefinition subform) {
				calls.add("subform " + subform.getName());
			}

			public void postSetForm(SetFormSource source, FormDefinition form) {
				calls.add("post " + form.getName());
			}
		});
		// Three forms: pub is bound to Pub, with a field a, a field none that Pub lacks, and a
		// subform rows; pub2 only names pub as its base; map has no class.
		p.addConfigFiles(Arrays.asList(file(NS + "<form name=\"pub\" class=\"" + Pub.class.getName() + "\">"
				+ "<field name=\"a\"/><field name=\"none\"/><subform name=\"rows\" form=\"pub\"/></form>"
				+ "<form name=\"pub2\" base=\"pub\"/><form name=\"map\"><field name=\"a\"/></form></xml-forms>")));
		// Only pub triggers callbacks: pre first, then its field and subform, then post. The field
		// none has no Java field and gets no call, and neither pub2 nor map causes any call.
		assertEquals(Arrays.asList("pre pub Pub", "field a a", "subform rows", "post pub"), calls);
		assertNotNull(p.getForm(EN, "pub2"));
	}

	/**
	 * Its public fields a and rows match the XML field and subform; the absence of a field called
	 * none is what keeps setField from being called for it.
	 */
	public static class Pub {
		public String a;

		public List<Pub> rows;
	}

	/** Job 2: forms from annotated classes, eagerly and lazily. */
	@Test
	public void testAnnotatedClass() {
		DefaultConfigurationProvider p = new DefaultConfigurationProvider();
		// Registers the form eagerly: the class is parsed now, together with the types it declares
		// and the forms of its subforms.
		p.addAnnotatedClass(AnnOrder.class);

		FormDefinition order = p.getForm(EN, "annOrder");
		assertEquals(AnnOrder.class.getName(), order.getFormClass());
		assertEquals("Order", en(order.getCaption()));
		assertEquals("shop", order.getMetas().get("owner"));
		assertEquals("1", order.getFlags().get("audit"));
		assertEquals("0", order.getRemovable());
		assertArrayEquals(new String[] { "code", "qty" }, ((UniqueDefinition) order.getUniques().get(0)).getFields());
		assertEquals("qty > 10 ? 'high' : 'low'", order.getSeverity().getExp());
		assertEquals("High", en(order.getSeverity().getLevels().get("high").getTexts()));
		// The test expects this meta entry even though @Form on AnnOrder does not declare it.
		assertEquals("2.0", order.getMetas().get("xmlform.minversion"));
		// Seven fields: skipped (@Transient), the static STATIC and the final constant are left
		// out. codeText only supplies code's text field, and lines and main become subforms.
		assertTrue(order.getFields().keySet().containsAll(Arrays.asList("code", "qty", "price", "color", "kind", "scores", "cc")));
		assertEquals(7, order.getFields().size());
		// Both a List of a form class and a single field of one become subforms; main, the single
		// one, gets a maxoccurs of "1" below.
		assertEquals(new java.util.HashSet<>(Arrays.asList("lines", "main")), order.getSubforms().keySet());

		FieldDefinition code = order.getFields().get("code");
		assertEquals("ann.code", code.getType());
		assertEquals("1", code.getRequired());
		assertEquals("Code", en(code.getLabel()));
		assertEquals("Enter code", en(code.getPlaceholder()));
		assertEquals("codeText", code.getTextfield());
		assertEquals("1", code.getHastext());
		assertEquals("code != ''", code.getChecks().get(0).getExp());
		assertEquals("Empty", en(code.getChecks().get(0).getTexts()));
		// The relation shorthand "!=qty" is stored with the name "ue" and the field qty.
		assertEquals("ue", code.getRelations().get(0).getName());
		assertEquals("qty", code.getRelations().get(0).getField());
		// In the annotation arguments, "shop::qty" names the field qty (value null), and "lang:en"
		// gives the literal value en.
		FieldReferenceDefinition ref = code.getReference();
		assertEquals("codes", ref.getAction());
		assertEquals("qty", ref.getArguments().get("shop").getField());
		assertNull(ref.getArguments().get("shop").getValue());
		assertEquals("en", ref.getArguments().get("lang").getValue());
		// The format comes from @TextField on codeText, attached to the field named by its
		// valuefield attribute.
		assertEquals("Code text", en(code.getFormat()));

		// Types follow the Java field types: int and Integer map to int, BigDecimal to decimal, an
		// enum to string with an enums facet listing its constants, and StringValueText to string
		// with hastext set. A List<Integer> maps to int with maxoccurs 32767.
		assertEquals("int", order.getFields().get("qty").getType());
		assertEquals("1", order.getFields().get("qty").getMaxoccurs());
		assertEquals("decimal", order.getFields().get("price").getType());
		FieldDefinition color = order.getFields().get("color");
		assertEquals("string", color.getType());
		assertEquals("RED,GREEN", color.getFacets().get("enums").getValue());
		FieldDefinition kind = order.getFields().get("kind");
		assertEquals("string", kind.getType());
		assertEquals("1", kind.getHastext());
		assertEquals("int", order.getFields().get("scores").getType());
		assertEquals("32767", order.getFields().get("scores").getMaxoccurs());
		// An inline @FieldType yields a type named after the form and the field, annOrder.cc,
		// based on string with max-length 3.
		assertEquals("annOrder.cc", order.getFields().get("cc").getType());
		TypeDefinition cc = p.getType(EN, "annOrder.cc");
		assertEquals("string", cc.getBase());
		assertEquals("3", cc.getFacets().get("max-length").getValue());
		// The class-level @Types registered ann.code and its subtype ann.shortCode, whose base is
		// the enclosing type.
		assertEquals("8", p.getType(EN, "ann.code").getFacets().get("max-length").getValue());
		assertEquals("ann.code", p.getType(EN, "ann.shortCode").getBase());

		SubformDefinition lines = order.getSubforms().get("lines");
		assertEquals("annLine", lines.getForm());
		assertEquals("Lines", en(lines.getLabel()));
		assertEquals("sum(lines.qty)", lines.getSummary().getExp());
		assertEquals("qty", lines.getSummary().getField());
		assertTrue(lines.getSummary().getAlways());
		assertEquals("1", order.getSubforms().get("main").getMaxoccurs());
		FormDefinition line = p.getForm(EN, "annLine");
		assertEquals("int", line.getFields().get("qty").getType());

		// lazily, by class; the subclass inherits, overrides through @SuperField and excludes
		DefaultConfigurationProvider lazy = new DefaultConfigurationProvider();
		FormDefinition big = lazy.getForm(EN, AnnBigOrder.class);
		assertEquals("annBig", big.getName());
		assertEquals(AnnBigOrder.class.getName(), big.getFormClass());
		assertTrue(big.getFields().containsKey("price"));
		assertTrue(big.getFields().containsKey("extra"));
		// cc, inherited from AnnOrder, is dropped because of excludeSuperFields.
		assertNull(big.getFields().get("cc"));
		FieldDefinition bigCode = big.getFields().get("code");
		// @SuperField changes the inherited field's type and adds a German label. The English
		// label and placeholder from AnnOrder are kept, so the two sets of settings are merged
		// rather than replaced.
		assertEquals("ann.shortCode", bigCode.getType());
		assertEquals("Kode", bigCode.getLabel().get(Locale.GERMAN).getText());
		assertEquals("Code", en(bigCode.getLabel()));
		assertEquals("Enter code", en(bigCode.getPlaceholder()));
		// Parsing annBig also registered annLine for its subforms, but not annOrder for the
		// superclass itself.
		assertNotNull(lazy.getForm(EN, "annLine"));
		assertNull(lazy.getForm(EN, "annOrder"));
		// A second lookup by class returns the same instance, so the class is parsed only once.
		assertTrue(big == lazy.getForm(EN, AnnBigOrder.class));
	}

	/** Classes the annotation parser refuses. */
	@Test
	public void testAnnotatedClassRefused() {
		try {
			// A field declared as Object has no matching form type, and the refusal message names
			// java.lang.Object.
			new DefaultConfigurationProvider().addAnnotatedClass(ObjectField.class);
			fail();
		}
		catch (XMLFormException e) {
			assertEquals("s.config.resource", e.getFaultCode());
			assertTrue(e.getFaultString(), e.getFaultString().contains("java.lang.Object"));
		}
	}

	public static class ObjectField {
		private Object any;
	}

	/** Job 3: a form from a shorthand field list. */
	@Test
	public void testShorthandForm() {
		DefaultConfigurationProvider p = new DefaultConfigurationProvider();
		// A comma-separated list of name or name:type entries; spaces around entries are trimmed,
		// and an entry without a type becomes string, as name shows.
		p.addShorthandForm("quick", "id:int, name ,price:shop.amount");
		FormDefinition quick = p.getForm(EN, "quick");
		assertEquals(Arrays.asList("id", "name", "price"), new ArrayList<>(quick.getFields().keySet()));
		assertEquals("int", quick.getFields().get("id").getType());
		assertEquals("string", quick.getFields().get("name").getType());
		assertEquals("shop.amount", quick.getFields().get("price").getType());
		// Refused inputs: an empty list, an empty type after the colon, an empty entry between
		// commas, and an empty name.
		for (String bad : new String[] { "", "id:", "a, ,b", ":int" }) {
			try {
				p.addShorthandForm("bad", bad);
				fail(bad);
			}
			catch (IllegalArgumentException e) {
				// refused
			}
		}
		// Each refused call leaves nothing registered under the form name.
		assertNull(p.getForm(EN, "bad"));
	}

	/** Job 4: chained providers, definition instances and the older split providers. */
	@Test
	public void testChainsAndInstances() {
		// The child loads the shop file; the parent holds its own order form and my.type instances
		// and then delegates to the child.
		DefaultConfigurationProvider child = new DefaultConfigurationProvider();
		child.addConfigFiles(Arrays.asList(SHOP));
		FormDefinition own = new FormDefinition();
		own.setName("order");
		TypeDefinition type = new TypeDefinition();
		type.setName("my.type");
		type.setBase("int");
		DefaultConfigurationProvider parent = new DefaultConfigurationProvider();
		parent.addFormInstances(Arrays.asList(own));
		parent.addTypeInstances(Arrays.asList(type));
		parent.setChildProviders(Arrays.asList(child));

		// The parent's own instance wins over the child's order of the same name, and the same
		// object is returned.
		assertTrue(own == parent.getForm(EN, "order"));
		// A form the parent lacks comes from the child as the very same instance.
		assertTrue(child.getForm(EN, "orderLine") == parent.getForm(EN, "orderLine"));
		assertTrue(type == parent.getType(EN, "my.type"));
		assertEquals("shop.amount", parent.getType(EN, "shop.price").getBase());
		assertNull(parent.getType(EN, "none.such"));

		// The older split providers read the same file, one for forms and one for types; a form's
		// field still names its type only as a string.
		DefaultFormProvider forms = new DefaultFormProvider();
		forms.setFormFiles(Arrays.asList(SHOP));
		assertEquals("orderLine", forms.getForm(EN, "order").getSubforms().get("lines").getForm());
		DefaultTypeProvider types = new DefaultTypeProvider();
		types.setTypeFiles(Arrays.asList(SHOP));
		assertEquals("order.cust", forms.getForm(EN, "order").getFields().get("cust").getType());
		assertEquals("string", types.getType(EN, "order.cust").getBase());
		// A type provider chains to child providers in the same way.
		DefaultTypeProvider chained = new DefaultTypeProvider();
		chained.setChildProviders(Arrays.asList(types));
		assertEquals("decimal", chained.getType(EN, "shop.amount").getBase());
	}

	public enum Color {
		RED, GREEN
	}

	@Types({ @Type(name = "ann.code", base = "string", facets = @Facets(maxLength = 8),
			subtypes = { @Subtype(name = "ann.shortCode", facets = @Facets(maxLength = 4)) }) })
	@Form(name = "annOrder", caption = { "en:Order" }, metas = { "owner:shop" }, flags = { "audit:1" }, removable = "0",
			uniques = { "code,qty" }, severity = @Severity(exp = "qty > 10 ? 'high' : 'low'",
					levels = { @SeverityLevel(key = "high", value = "2", texts = { "en:High" }) }))
	public static class AnnOrder {
		@Field(typename = "ann.code", required = "1", label = { "en:Code" }, placeholder = { "en:Enter code" },
				reference = @Reference(action = "codes", keyfield = "id", arguments = { "shop::qty", "lang:en" }),
				relations = { "!=qty" }, checks = { @Check(exp = "code != ''", text = { "en:Empty" }) })
		private String code;

		private int qty;

		@TextField(valuefield = "code", format = { "en:Code text" })
		private String codeText;

		private BigDecimal price;

		private Color color;

		private StringValueText kind;

		private List<Integer> scores;

		@Field(type = @FieldType(base = "string", facets = @Facets(maxLength = 3)))
		private String cc;

		@Subform(label = { "en:Lines" }, summaryExp = "sum(lines.qty)", summaryField = "qty", summaryAlways = true)
		private List<AnnLine> lines;

		private AnnLine main;

		@Transient
		private String skipped;

		private static String STATIC;

		private final String constant = "";

		public List<Integer> getScores() {
			return scores;
		}

		public void setScores(List<Integer> scores) {
			this.scores = scores;
		}

		public List<AnnLine> getLines() {
			return lines;
		}

		public void setLines(List<AnnLine> lines) {
			this.lines = lines;
		}
	}

	@Form(name = "annLine")
	public static class AnnLine {
		private String product;

		private Integer qty;
	}

	@Form(name = "annBig", excludeSuperFields = { "cc" },
			superFields = { @SuperField(name = "code", typename = "ann.shortCode", label = { "de:Kode" }) })
	public static class AnnBigOrder extends AnnOrder {
		private String extra;
	}
}
