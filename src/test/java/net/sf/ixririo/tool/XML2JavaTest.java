/*
 * Runs the XML2Java tool on a source folder and a destination folder, then checks the Java bean
 * sources it writes. It compiles them with the system compiler, loads them through a
 * URLClassLoader, and checks getter return types, which follow from the config types. Only forms
 * with their own class get a bean. A second test covers too few arguments, which print the usage
 * line, and a source that is not a folder or holds an invalid config file, which throws
 * XMLFormException.
 */
package net.sf.ixririo.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import net.sf.ixririo.XMLFormException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XML2JavaTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Job 5: beans from every config file below the source folders, and they compile. */
	@Test
	public void testGenerateBeans() throws Exception {
		// The config is placed one folder down, so finding it shows that the source folder is
		// searched below its top level.
		File src = tmp.newFolder("src");
		File sub = new File(src, "sub");
		sub.mkdirs();
		try (InputStream in = getClass().getResourceAsStream("/net/sf/ixririo/config/shop.xml")) {
			Files.copy(in, new File(sub, "shop.xml").toPath());
		}
		// A file that is not XML must be ignored rather than stop the run.
		Files.write(new File(src, "notes.txt").toPath(), "not a config".getBytes(StandardCharsets.UTF_8));
		File dest = tmp.newFolder("dest");

		XML2Java.main(new String[] { src.getPath(), dest.getPath() });

		// Output paths follow the form class: shop.gen.Order gives shop/gen/Order.java.
		File order = new File(dest, "shop/gen/Order.java");
		File line = new File(dest, "shop/gen/OrderLine.java");
		assertTrue(order.isFile());
		assertTrue(line.isFile());
		// forms without a class of their own (plain map forms, base forms) give no bean
		assertFalse(new File(dest, "java").exists());

		File out = tmp.newFolder("classes");
		// getSystemJavaCompiler returns null on a runtime without a compiler, and then this test
		// fails.
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		// Null streams make javac use the standard streams; an exit code of 0 means both sources
		// compiled.
		assertEquals(0, javac.run(null, null, null, "-d", out.getPath(), order.getPath(), line.getPath()));
		// The loader is closed at the end of the block, which releases the compiled classes
		// folder.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { out.toURI().toURL() })) {
			Class<?> o = loader.loadClass("shop.gen.Order");
			assertEquals(String.class, o.getMethod("getNo").getReturnType());
			assertEquals(String.class, o.getMethod("getCust").getReturnType());
			assertEquals(String.class, o.getMethod("getStatus").getReturnType());
			assertEquals(String.class, o.getMethod("getStatusText").getReturnType());
			// Field types map to Java types: a date field gives LocalDate, shop.amount gives
			// BigDecimal, and both status and its text field give String.
			assertEquals(LocalDate.class, o.getMethod("getStart").getReturnType());
			assertEquals(BigDecimal.class, o.getMethod("getTotal").getReturnType());
			assertNotNull(o.getMethod("setTotal", BigDecimal.class));
			// A new bean from the no-arg constructor returns an empty list from getLines, not
			// null.
			Object bean = o.getDeclaredConstructor().newInstance();
			assertTrue(((List<?>) o.getMethod("getLines").invoke(bean)).isEmpty());
			Class<?> l = loader.loadClass("shop.gen.OrderLine");
			assertEquals(String.class, l.getMethod("getProduct").getReturnType());
			// qty maps to the wrapper Integer, not the primitive int.
			assertEquals(Integer.class, l.getMethod("getQty").getReturnType());
			assertEquals(BigDecimal.class, l.getMethod("getPrice").getReturnType());
		}
	}

	/** Too few arguments print the usage; a bad source folder or config file stops the run. */
	@Test
	public void testBadArguments() throws Exception {
		// System.err is swapped for a buffer and restored in finally, so later output is not lost
		// even if main throws.
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush is set, so the usage text is in the buffer when it is read.
		System.setErr(new PrintStream(buf, true));
		try {
			XML2Java.main(new String[] { "only" });
		}
		finally {
			System.setErr(err);
		}
		assertTrue(buf.toString().startsWith("usage: XML2Java"));

		File dest = tmp.newFolder("dest");
		// A plain file passed where a source folder is expected fails with s.config.resource.
		File notDir = tmp.newFile("plain.xml");
		try {
			XML2Java.main(new String[] { notDir.getPath(), dest.getPath() });
			fail();
		}
		catch (XMLFormException e) {
			assertEquals("s.config.resource", e.getFaultCode());
		}

		File src = tmp.newFolder("src");
		File bad = new File(src, "bad.xml");
		// An unknown element makes the config file invalid.
		Files.write(bad.toPath(), "<xml-forms xmlns=\"urn:xmlform:config:1.0\"><bogus/></xml-forms>"
				.getBytes(StandardCharsets.UTF_8));
		try {
			XML2Java.main(new String[] { src.getPath(), dest.getPath() });
			fail();
		}
		catch (XMLFormException e) {
			// This error has an empty fault code, and its message starts with the file's absolute
			// path and ": ".
			assertEquals("", e.getFaultCode());
			assertTrue(e.getFaultString(), e.getFaultString().startsWith(bad.getAbsolutePath() + ": "));
		}
	}
}
