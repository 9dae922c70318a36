/*
 * Checks the base types from DefaultBaseTypeProvider by parsing text under an English FORM
 * context, with facet values held in an in-memory map, and then asserting on the typed value or
 * the error message. The tests reach the types in three ways: parseValue through parse and error,
 * checkValue directly, and checkDefinition on a TypeDefinition built from name/value pairs. Facet
 * descriptions sit in the same map under a "desc:" prefix. Because of this, every expected message
 * in the assertions is the English text.
 */
package net.sf.ixririo.type;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.config.FacetDefinition;
import net.sf.ixririo.config.TypeDefinition;
import net.sf.ixririo.data.SourceType;
import net.sf.ixririo.impl.DefaultBaseTypeProvider;
import net.sf.ixririo.type.impl.TypeContextImpl;
import net.sf.ixririo.util.ErrorValuePair;

public class BaseTypesTest {

	/**
	 * The lambda implements LocaleContext as a function returning English, so every message the
	 * types produce matches the English strings asserted below.
	 */
	private static final LocaleContext EN = () -> Locale.ENGLISH;

	private final BaseTypeProvider types = new DefaultBaseTypeProvider();

	/**
	 * Uses the FORM source, which applies the facet value checks; boundFacetsIncludingExpressions
	 * shows that a QUERY source skips them.
	 */
	private final TypeContext form = new TypeContextImpl(EN, SourceType.FORM, null);

	/** Facet values (and descriptions under "desc:name") set on one field. */
	private static TypeFacet facets(String... nameValues) {
		// The arguments come in name/value pairs, so an odd count fails with
		// ArrayIndexOutOfBoundsException at nameValues[i + 1]; a repeated name keeps its last
		// value.
		final Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < nameValues.length; i += 2) {
			m.put(nameValues[i], nameValues[i + 1]);
		}
		return new TypeFacet() {
			public Locale getLocale() {
				return Locale.ENGLISH;
			}

			public String getValue(String name) {
				// Returns null for a facet that was not given, which the types treat as an unset
				// facet.
				return m.get(name);
			}

			public String getDesc(String name) {
				// Descriptions share the map, so passing "desc:pattern" with a text makes that
				// text the pattern facet's description.
				return m.get("desc:" + name);
			}
		};
	}

	private ErrorValuePair parse(String type, String text, String... nameValues) {
		// Looks the type up by its name and parses under the shared FORM context; the result
		// carries either an error or a value.
		return types.getTypeByName(type).parseValue(form, facets(nameValues), text);
	}

	private String error(String type, String text, String... nameValues) {
		// A null result means the text parsed and passed every facet check.
		return parse(type, text, nameValues).getError();
	}

	private static TypeDefinition definition(String name, String base, String... nameValues) {
		TypeDefinition def = new TypeDefinition();
		def.setName(name);
		def.setBase(base);
		for (int i = 0; i < nameValues.length; i += 2) {
			// Facets are keyed by name, so a repeated name replaces the earlier FacetDefinition.
			def.getFacets().put(nameValues[i], new FacetDefinition(nameValues[i], nameValues[i + 1]));
		}
		return def;
	}

	private String checkDefinition(String name, String base, String... nameValues) {
		// Validation is done by the base type itself; it returns a message for a bad facet and
		// throws XMLFormException for an unparsable expression.
		return types.getTypeByName(base).checkDefinition(form, definition(name, base, nameValues));
	}

	@Test
	public void parsesTextIntoTypedValues() {
		assertEquals(Integer.valueOf(42), parse("int", "42").getValue());
		assertEquals(new BigDecimal("1.50"), parse("decimal", "1.50").getValue());
		assertEquals(LocalDate.of(2020, 1, 5), parse("date", "2020-01-05").getValue());
		assertEquals(LocalDateTime.of(2020, 1, 5, 10, 30, 0), parse("datetime", "2020-01-05 10:30:00").getValue());
		assertEquals(LocalTime.of(10, 30, 15), parse("time", "10:30:15").getValue());
		assertEquals(YearMonth.of(2020, 1), parse("yearmonth", "2020-01").getValue());
		assertEquals(Boolean.TRUE, parse("boolean", "t").getValue());
		// The binary type decodes base64 text into its bytes.
		assertArrayEquals("hi".getBytes(StandardCharsets.US_ASCII), (byte[]) parse("binary", "aGk=").getValue());
		// String values keep their leading and trailing spaces.
		assertEquals(" a b ", parse("string", " a b ").getValue());

		// Empty text is neither an error nor a value, so an unset field passes.
		ErrorValuePair empty = parse("int", "");
		assertNull(empty.getError());
		assertNull(empty.getValue());

		ErrorValuePair bad = parse("int", "4x");
		assertEquals("Value must be an integer", bad.getError());
		assertNull(bad.getValue());
		// Month 13 fails the date parse itself rather than a facet check.
		assertEquals("Value must be a date", error("date", "2020-13-01"));
		assertTrue(error("boolean", "yes").startsWith("Value must be one of "));
	}

	@Test
	public void lengthFacets() {
		assertNull(error("string", "abc", "length", "3"));
		assertEquals("Length must be exactly 3", error("string", "ab", "length", "3"));
		assertEquals("Length must be exactly 3", error("string", "abcd", "length", "3"));
		assertNull(error("string", "ab", "min-length", "2"));
		assertEquals("Length must be at least 2", error("string", "a", "min-length", "2"));
		assertNull(error("string", "abc", "max-length", "3"));
		assertEquals("Length must be at most 3", error("string", "abcd", "max-length", "3"));
	}

	@Test
	public void boundFacetsIncludingExpressions() {
		assertNull(error("int", "0", "min-inclusive", "0"));
		assertEquals("Value must be at least 0", error("int", "-1", "min-inclusive", "0"));
		assertNull(error("int", "1", "min-exclusive", "0"));
		assertEquals("Value must be greater than 0", error("int", "0", "min-exclusive", "0"));
		assertNull(error("int", "10", "max-inclusive", "10"));
		assertEquals("Value must be at most 10", error("int", "11", "max-inclusive", "10"));
		assertNull(error("int", "9", "max-exclusive", "10"));
		assertEquals("Value must be less than 10", error("int", "10", "max-exclusive", "10"));
		// the type's own range, with no facet set
		assertNull(error("int", "-2147483648"));
		// 2147483648 is one above the largest int, so the type's own range rejects it with no
		// facet set.
		assertEquals("Value must be between -2147483648 and 2147483647", error("int", "2147483648"));

		// bounds of time types, written as expressions
		LocalDate today = LocalDate.now();
		// The bound expression is evaluated against today's date, so tomorrow passes and today
		// fails with the computed date in the message.
		assertNull(error("date", today.plusDays(1).toString(), "min-inclusive", "adddays(currentdate(),1)"));
		assertEquals("Value must be " + today.plusDays(1) + " or later",
				error("date", today.toString(), "min-inclusive", "adddays(currentdate(),1)"));
		assertEquals("Value must be earlier than 2020-01-05",
				error("date", "2020-01-05", "max-exclusive", "'2020-01-05'"));
		assertEquals("Value must be later than 2020-01", error("yearmonth", "2020-01", "min-exclusive", "'2020-01'"));

		// a query source skips the value checks
		TypeContext query = new TypeContextImpl(EN, SourceType.QUERY, null);
		// The value -1 is below min-inclusive 0, yet no error is reported because the source is
		// QUERY.
		assertNull(types.getTypeByName("int").parseValue(query, facets("min-inclusive", "0"), "-1").getError());
	}

	@Test
	public void digitFacets() {
		assertNull(error("decimal", "123.45", "total-digits", "5", "fraction-digits", "2"));
		assertNull(error("decimal", "-123.45", "total-digits", "5", "fraction-digits", "2"));
		// 1234.56 has six digits, one more than total-digits 5.
		assertEquals("Value exceeds the digit limit 5", error("decimal", "1234.56", "total-digits", "5", "fraction-digits", "2"));
		// With total-digits 5 and fraction-digits 2, only 3 integer digits remain; 1234.5 has
		// four, so the message reports 3 and not 5.
		assertEquals("Value exceeds the digit limit 3", error("decimal", "1234.5", "total-digits", "5", "fraction-digits", "2"));
		assertNull(error("decimal", "1.25", "fraction-digits", "2"));
		assertEquals("Fraction digits must not exceed 2", error("decimal", "1.250", "fraction-digits", "2"));
		assertNull(error("byte", "-128"));
		// Integer types honour total-digits too: 100 has three digits, over the limit of 2.
		assertEquals("Value exceeds the digit limit 2", error("int", "100", "total-digits", "2"));
	}

	@Test
	public void enumsFacet() {
		assertNull(error("string", "b", "enums", "a,b"));
		// The enum match is case-sensitive, so "B" is not "b".
		assertEquals("Value must be one of a,b", error("string", "B", "enums", "a,b"));
		// a Java enum value is checked by its name
		IType string = types.getTypeByName("string");
		// SourceType.QUERY is passed as the value itself, and its name QUERY is compared with the
		// listed enums.
		assertNull(string.checkValue(form, facets("enums", "FORM,QUERY"), SourceType.QUERY));
		assertEquals("Value must be one of FORM", string.checkValue(form, facets("enums", "FORM"), SourceType.QUERY));
	}

	@Test
	public void patternFacet() {
		assertNull(error("string", "abc", "pattern", "^[a-z]+$"));
		assertEquals("Value must match the pattern ^[a-z]+$", error("string", "abc1", "pattern", "^[a-z]+$"));
		// A facet description replaces the default message.
		assertEquals("letters only", error("string", "abc1", "pattern", "^[a-z]+$", "desc:pattern", "letters only"));
		// JavaScript RegExp test: a match anywhere passes
		assertNull(error("int", "123", "pattern", "2"));
	}

	@Test
	public void checkDefinitionRejectsBadFacets() {
		assertNull(checkDefinition("x.code", "string", "max-length", "20", "pattern", "^a", "enums", "a,b"));
		// A max-length of 0 falls outside the allowed range of 1 to Long.MAX_VALUE.
		assertEquals("Type x.code: facet max-length must be between 1 and 9223372036854775807",
				checkDefinition("x.code", "string", "max-length", "0"));
		assertEquals("Type x.code: facet min-length must be an integer", checkDefinition("x.code", "string", "min-length", "two"));
		assertEquals("Type x.code does not support facet fraction-digits", checkDefinition("x.code", "string", "fraction-digits", "2"));
		// required is accepted as a facet on string without any error.
		assertNull(checkDefinition("x.code", "string", "required", "1"));

		// The quoted 'a' is a string literal and not an integer, so it cannot bound an int.
		assertEquals("Type x.n: facet min-inclusive must be an integer", checkDefinition("x.n", "int", "min-inclusive", "'a'"));
		assertEquals("Type x.n: facet max-inclusive must be between -2147483648 and 2147483647",
				checkDefinition("x.n", "int", "max-inclusive", "2147483648"));
		assertEquals("Type x.d: facet fraction-digits must be between 0 and 60", checkDefinition("x.d", "decimal", "fraction-digits", "61"));
		// The lower limit of total-digits follows fraction-digits: with fraction-digits 3 the
		// range starts at 3, so 2 is rejected.
		assertEquals("Type x.d: facet total-digits must be between 3 and 64",
				checkDefinition("x.d", "decimal", "total-digits", "2", "fraction-digits", "3"));

		assertNull(checkDefinition("x.day", "date", "min-inclusive", "adddays(currentdate(),1)"));
		assertEquals("Type x.day: facet max-inclusive must be a date", checkDefinition("x.day", "date", "max-inclusive", "'5 May'"));
		try {
			// A malformed expression throws instead of returning a message, so reaching fail()
			// means no exception was raised.
			checkDefinition("x.day", "date", "max-inclusive", "adddays(");
			fail();
		} catch (XMLFormException e) {
			assertEquals("s.type.attribute.invalid", e.getFaultCode());
			assertEquals("x.day Expression: adddays( is invalid!", e.getFaultString());
		}
	}
}
