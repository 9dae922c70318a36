package net.sf.ixririo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Class path scanning, message bundles and XML text.
 */
public class UtilTest {

	private static final String NOTIFICATION = "org/junit/runner/notification/";

	/** Resources of a package in a jar keep their paths; reading one survives a relative lookup. */
	@Test
	public void scansPackageInJar() throws Exception {
		List<ClassResource> found = new ArrayList<ClassResource>();
		ClassResourceScanner.scan("org.junit.runner.notification", found::add);
		ClassResource listener = null;
		for (ClassResource r : found) {
			assertTrue(r.getAbsoluteName(), r.getAbsoluteName().startsWith(NOTIFICATION));
			if (r.getName().equals("RunListener.class")) listener = r;
		}
		try (InputStream in = listener.getInputStream()) {
			assertEquals(NOTIFICATION + "Failure.class", listener.createRelative("Failure.class").getAbsoluteName());
			listener.scanSubResource(r -> { });
			assertEquals(0xCA, in.read());
		}
	}

	/** A language file is read beside the base file, English included. */
	@Test
	public void bundleReadsLanguageFile() {
		XMLResourceBundle bundle = new XMLResourceBundle(UtilTest.class, "bundle");
		assertEquals("Hi", bundle.getString(Locale.ENGLISH, "greet"));
		assertEquals("Bye", bundle.getString(Locale.ENGLISH, "bye"));
		assertEquals("Hello", bundle.getString(Locale.FRENCH, "greet"));
	}

	/** Markup characters in text and attributes are written escaped and read back the same. */
	@Test
	public void nodeXmlEscapesMarkup() throws Exception {
		Element elem = FormUtils.parseDocument(new InputSource(new StringReader(
				"<a t=\"x&quot;&lt;&amp;\">1 &lt; 2 &amp;&amp; 3 &gt; 0</a>"))).getDocumentElement();
		String xml = FormUtils.getNodeXml(elem);
		Element back = FormUtils.parseDocument(new InputSource(new StringReader(xml))).getDocumentElement();
		assertEquals("x\"<&", back.getAttribute("t"));
		assertEquals("1 < 2 && 3 > 0", back.getTextContent());
	}
}
