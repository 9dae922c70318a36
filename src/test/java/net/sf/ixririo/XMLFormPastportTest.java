/*
 * Exercises XMLFormPastport end to end against the form config order.xml. setUp gives each test a
 * fresh instance, and each test asks it for an XMLForm by locale and form name and checks the
 * built form tree. The checks cover what the config yields for fields, facets, checks, defaults,
 * relations and references, caching and freezing of built forms, per-locale texts, merged base and
 * import fields, type resolution, a form that reaches itself, fault codes for broken definitions,
 * forms from annotated classes, and how parse and format hand the form to their callbacks.
 */
package net.sf.ixririo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.sf.ixririo.config.annotation.Field;
import net.sf.ixririo.config.annotation.Form;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.data.SourceType;
import net.sf.ixririo.data.format.DataJSONAttachment;
import net.sf.ixririo.form.Check;
import net.sf.ixririo.form.Facet;
import net.sf.ixririo.form.Relation;
import net.sf.ixririo.form.XMLForm;
import net.sf.ixririo.impl.DefaultConfigurationProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class XMLFormPastportTest {

	/**
	 * One lambda locale context reused by the tests, so repeated lookups ask for the same locale.
	 */
	private static final LocaleContext EN = () -> Locale.ENGLISH;

	private XMLFormPastport pastport;

	@Before
	public void setUp() {
		// A new instance per test, so cached forms and annotated classes added in one test don't
		// reach the next; the cast expects the default configuration provider.
		pastport = new XMLFormPastport();
		((DefaultConfigurationProvider) pastport.getConfigurationProvider())
				.addConfigFiles(Arrays.asList("classpath:/net/sf/ixririo/form/order.xml"));
	}

	@Test
	public void formFromConfigFileIsBuiltFrozenAndCached() {
		XMLForm xf = pastport.getXMLForm(EN, "order");

		assertEquals("order", xf.getRootForm().getName());
		assertEquals("Order", xf.getRootForm().getCaption());
		// Compared as an ordered list, so the root form must come first, followed by the subform
		// it reaches.
		assertEquals(Arrays.asList("order", "orderLine"), new ArrayList<>(xf.getForms().keySet()));
		assertEquals("orderLine", xf.getRootForm().getSubforms().get("lines").getForm());
		// Occurrence limits stay text: "5" here, and "0" and "1" for total below.
		assertEquals("5", xf.getRootForm().getSubforms().get("lines").getMaxoccurs());

		net.sf.ixririo.form.Field total = xf.getRootForm().getFields().get("total");
		assertEquals("decimal", total.getType());
		assertEquals("Total", total.getLabel());
		assertEquals("0", total.getMinoccurs());
		assertEquals("1", total.getMaxoccurs());
		Facet min = total.getFacets().get("min-inclusive");
		assertEquals("0", min.getValue());
		assertNotNull(min.getDesc());
		assertEquals("1000", total.getFacets().get("max-inclusive").getValue());
		assertEquals("Digits only", total.getFacets().get("pattern").getDesc());
		List<String> exps = new ArrayList<>();
		for (Check c : total.getChecks()) {
			exps.add(c.getExp());
		}
		// Checks come back in the order in which they are defined.
		assertEquals(Arrays.asList("1 = 1", "2 = 2", "3 = 3"), exps);
		assertEquals("0", total.getDefault().getValue());
		assertEquals("2", total.getDefault().getAlways());
		Relation rel = total.getRelations().get(0);
		assertEquals("ge", rel.getName());
		assertEquals("discount", rel.getField());
		assertNotNull(rel.getDesc());
		assertEquals("prices", total.getReference().getAction());
		assertEquals("currency", total.getReference().getArguments().get("cur").getField());
		assertEquals("yes", total.getReference().getProperties().get("cache"));

		// A second call with the same locale and name returns the very same instance, so built
		// forms are cached.
		assertSame(xf, pastport.getXMLForm(EN, "order"));
		// Built forms are frozen: a setter, removal from the form map and clearing the check list
		// each throw UnsupportedOperationException.
		try {
			total.setLabel("changed");
			fail();
		} catch (UnsupportedOperationException e) {
		}
		try {
			xf.getForms().remove("orderLine");
			fail();
		} catch (UnsupportedOperationException e) {
		}
		try {
			total.getChecks().clear();
			fail();
		} catch (UnsupportedOperationException e) {
		}
		// A copy made by clone, given a callback that returns false, is still frozen down to the
		// reference arguments.
		net.sf.ixririo.form.Field frozen = ((XMLForm) xf.clone(() -> false)).getRootForm().getFields().get("total");
		try {
			frozen.getReference().getArguments().get("cur").setField("price");
			fail();
		} catch (UnsupportedOperationException e) {
		}
	}

	@Test
	public void textsAreResolvedPerLocale() {
		// A German lookup builds a separate instance whose caption and labels come from the German
		// texts.
		XMLForm de = pastport.getXMLForm(() -> Locale.GERMAN, "order");

		assertNotSame(pastport.getXMLForm(EN, "order"), de);
		assertEquals("Bestellung", de.getRootForm().getCaption());
		assertEquals("Summe", de.getRootForm().getFields().get("total").getLabel());
		// label inherited from the custom type
		assertEquals("Betrag", de.getRootForm().getFields().get("discount").getLabel());
	}

	@Test
	public void baseFormAndImportFieldsAreMerged() {
		net.sf.ixririo.form.Form order = pastport.getXMLForm(EN, "order").getRootForm();

		// The merged fields are compared in order, so a change in where base or imported fields
		// are placed fails here.
		assertEquals(Arrays.asList("id", "created", "city", "total", "discount", "note"),
				new ArrayList<>(order.getFields().keySet()));
		assertEquals("1", order.getFields().get("id").getKey());
		assertEquals("long", order.getFields().get("id").getType());
		assertEquals("1", order.getFields().get("city").getRequired());
		// The form class comes from each form's definition: order maps to LinkedHashMap, orderLine
		// to HashMap.
		assertEquals(java.util.LinkedHashMap.class, order.getFormClass());
		assertEquals("base", order.getMetas().get("owner"));
		assertEquals("sale", order.getMetas().get("kind"));
		assertEquals(java.util.HashMap.class, pastport.getXMLForm(EN, "orderLine").getRootForm().getFormClass());
	}

	@Test
	public void typesAreFollowedToTheirBaseType() {
		net.sf.ixririo.form.Form order = pastport.getXMLForm(EN, "order").getRootForm();

		net.sf.ixririo.form.Field discount = order.getFields().get("discount");
		// discount is declared with a custom type; following it to decimal brings one check along
		// but no max-inclusive facet.
		assertEquals("decimal", discount.getType());
		assertEquals(1, discount.getChecks().size());
		assertNull(discount.getFacets().get("max-inclusive"));
		// inline field type
		net.sf.ixririo.form.Field note = order.getFields().get("note");
		// The inline type resolves to string, and its max-length facet of 20 also gets a
		// description.
		assertEquals("string", note.getType());
		assertEquals("20", note.getFacets().get("max-length").getValue());
		assertNotNull(note.getFacets().get("max-length").getDesc());
	}

	@Test
	public void formReachingItselfIsBuiltOnce() {
		XMLForm xf = pastport.getXMLForm(EN, "orderLine");

		// orderLine reaches itself through its parts subform; the form map still holds one entry,
		// and that subform's form name leads back to the root instance itself.
		assertEquals(1, xf.getForms().size());
		assertSame(xf.getRootForm(), xf.getForms().get(xf.getRootForm().getSubforms().get("parts").getForm()));
		assertNotNull(xf.getRootForm().getUniques().get(0).getDesc());
	}

	@Test
	public void failuresCarryTheirFaultCode() {
		// nothing and badSubform both fail as form definition faults, while badType and badFacet
		// give their own codes.
		assertFault("s.form.definition", "nothing");
		assertFault("s.form.definition", "badSubform");
		// For an unknown type the fault string carries the detail, here "shop.missing".
		assertEquals("shop.missing", assertFault("s.type.unknown", "badType").getFaultString());
		assertFault("s.type.attribute.invalid", "badFacet");
	}

	/**
	 * Returns the thrown exception so a caller can check more of it; no exception fails the test,
	 * and the trailing return null only satisfies the compiler.
	 */
	private XMLFormException assertFault(String code, String formName) {
		try {
			pastport.getXMLForm(EN, formName);
		} catch (XMLFormException e) {
			assertEquals(code, e.getFaultCode());
			return e;
		}
		fail("no fault for " + formName);
		return null;
	}

	/**
	 * Caption and label are given as locale-prefixed texts such as "en:Customer".
	 */
	@Form(name = "customer", caption = { "en:Customer" })
	public static class Customer {
		@Field(label = { "en:Full name" }, required = "1")
		private String name;
		// age and contacts carry no @Field, yet the test below expects age as an int field and
		// contacts as a subform built from Contact.
		private int age;
		private List<Contact> contacts;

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

		public List<Contact> getContacts() {
			return contacts;
		}

		public void setContacts(List<Contact> contacts) {
			this.contacts = contacts;
		}
	}

	@Form(name = "contact")
	public static class Contact {
		private String phone;

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}
	}

	@Test
	public void formFromAnnotatedClassIsReachableByName() {
		((DefaultConfigurationProvider) pastport.getConfigurationProvider()).addAnnotatedClass(Customer.class);

		// The class was registered after setUp and before the first lookup of customer.
		XMLForm xf = pastport.getXMLForm(EN, "customer");

		assertEquals("Customer", xf.getRootForm().getCaption());
		assertEquals(Customer.class, xf.getRootForm().getFormClass());
		assertEquals("Full name", xf.getRootForm().getFields().get("name").getLabel());
		assertEquals("1", xf.getRootForm().getFields().get("name").getRequired());
		assertEquals("int", xf.getRootForm().getFields().get("age").getType());
		// The subform names its form; looking that name up in the form map reaches the Contact
		// form and its class.
		String contactForm = xf.getRootForm().getSubforms().get("contacts").getForm();
		assertEquals(Contact.class, xf.getForms().get(contactForm).getFormClass());
		assertTrue(xf.getForms().get(contactForm).getFields().containsKey("phone"));
	}

	@Test
	public void parseHandsTheBuiltFormToTheSourceAndToAResult() throws Exception {
		XMLForm xf = pastport.getXMLForm(EN, "orderLine");

		// parse hands the source callback a context holding the cached form and SourceType.FORM,
		// and the result it returns then has that form set.
		ResultData rd = pastport.parse(EN, "orderLine", ctx -> {
			assertSame(xf, ctx.getForm());
			assertEquals(SourceType.FORM, ctx.getSourceType());
			return new ResultData();
		});
		assertSame(xf, rd.getForm());
		// This callback returns the context's form; with no form name the call is expected to
		// yield null.
		assertNull(pastport.parse(EN, null, ctx -> ctx.getForm()));
	}

	@Test
	public void formAttachmentIsFormattedAsXMLOrJSON() {
		XMLForm xf = pastport.getXMLForm(EN, "orderLine");

		// formatAttachment renders the form as XML text when asked for String, and as a
		// DataJSONAttachment keyed "xmlform" whose JSON lists the forms under "form".
		String xml = pastport.format(EN, ctx -> ctx.formatAttachment(null, xf, String.class));
		assertTrue(xml.contains("name=\"orderLine\""));
		DataJSONAttachment att = pastport.format(EN, ctx -> ctx.formatAttachment(null, xf, DataJSONAttachment.class));
		assertEquals("xmlform", att.getKey());
		JSONObject json = new JSONObject(att.getJson());
		assertEquals("orderLine", json.getJSONArray("form").getJSONObject(0).getString("name"));
		// An attachment that isn't a form gives null.
		assertNull(pastport.format(EN, ctx -> ctx.formatAttachment(null, "other", DataJSONAttachment.class)));
	}
}
