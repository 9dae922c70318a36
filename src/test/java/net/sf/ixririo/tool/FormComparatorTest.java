/*
 * Checks FormComparator.isEquals, which compares two XML data documents regardless of sibling
 * order and whitespace between elements. It still tells apart documents that differ in a leaf
 * value, a missing, renamed or emptied element, or the faultcode attribute. Fault documents
 * compare their field elements by name and text, whatever their order.
 */
package net.sf.ixririo.tool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.junit.Test;
import org.xml.sax.InputSource;

public class FormComparatorTest {

	/**
	 * The two line elements differ, so a reordered copy is equal only if each line is matched with
	 * the line that has the same content.
	 */
	private static final String ORDER = "<data faultcode=\"ok\"><order><id>7</id>"
			+ "<line><sku>a</sku><qty>2</qty></line><line><sku>b</sku><qty>1</qty></line></order></data>";

	/**
	 * Wraps both strings as SAX input sources.
	 */
	private static boolean same(String xml1, String xml2) throws Exception {
		return FormComparator.isEquals(new InputSource(new StringReader(xml1)),
				new InputSource(new StringReader(xml2)));
	}

	@Test
	public void siblingOrderAndIndentationDoNotMatter() throws Exception {
		String reordered = "<data faultcode=\"ok\">\n  <order>\n"
				+ "    <line><qty>1</qty><sku>b</sku></line>\n"
				+ "    <line>\n      <qty>2</qty>\n      <sku>a</sku>\n    </line>\n"
				+ "    <id>7</id>\n  </order>\n</data>";
		assertTrue(same(ORDER, reordered));
		assertTrue(same(reordered, ORDER));
	}

	/**
	 * Each case changes exactly one thing in ORDER. Replacing qty 2 with 1 keeps the same elements
	 * but leaves two lines with qty 1, so matching by content has to fail.
	 */
	@Test
	public void differentContentIsNotEqual() throws Exception {
		// a leaf value moved to the other line
		assertFalse(same(ORDER, ORDER.replace("<qty>2</qty>", "<qty>1</qty>")));
		// a missing element
		assertFalse(same(ORDER, ORDER.replace("<id>7</id>", "")));
		// an element renamed
		assertFalse(same(ORDER, ORDER.replace("<id>7</id>", "<no>7</no>")));
		// an empty element against one with text
		assertFalse(same(ORDER, ORDER.replace("<id>7</id>", "<id/>")));
		// another fault code
		assertFalse(same(ORDER, ORDER.replace("\"ok\"", "\"invalid\"")));
	}

	@Test
	public void faultDocumentsCompareTheInvalidFieldNames() throws Exception {
		// Two field entries, a with x and b with y.
		String fault = "<data faultcode=\"invalid\"><field name=\"a\">x</field><field name=\"b\">y</field></data>";
		// The same entries in swapped order are equal.
		assertTrue(same(fault, "<data faultcode=\"invalid\"><field name=\"b\">y</field><field name=\"a\">x</field></data>"));
		// Renaming one field from b to c makes the documents unequal, even though the texts stay
		// the same.
		assertFalse(same(fault, "<data faultcode=\"invalid\"><field name=\"a\">x</field><field name=\"c\">y</field></data>"));
	}
}
