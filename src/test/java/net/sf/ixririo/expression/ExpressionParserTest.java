package net.sf.ixririo.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.util.FormUtils;

public class ExpressionParserTest {

	/** Renders a tree as name(args), fields by name, strings quoted, numbers as their text. */
	private static String show(Factor f) {
		if (f instanceof Function) {
			Function fun = (Function) f;
			StringBuilder sb = new StringBuilder(fun.getName()).append('(');
			List args = fun.getArguments();
			for (int i = 0; i < args.size(); i++) {
				sb.append(i > 0 ? "," : "").append(show((Factor) args.get(i)));
			}
			return sb.append(')').toString();
		}
		if (f instanceof Field) {
			return ((Field) f).getName();
		}
		if (f instanceof Numeric) {
			return ((Numeric) f).getNumber();
		}
		return "'" + ((Str) f).getString() + "'";
	}

	private static List<String> depends(String exp) {
		return new ArrayList<String>(ExpressionParser.getDependFields(ExpressionParser.parse(exp)));
	}

	@Test
	public void parseDependFieldsAndJson() {
		String exp = "sum(lines.price) > 10 && !isnull(name)";
		Factor f = ExpressionParser.parse(exp);
		assertEquals("and(gt(sum(lines.price),10),not(isnull(name)))", show(f));
		assertEquals(Arrays.asList("lines.price", "name"), depends(exp));

		JSONObject expected = new JSONObject("{'type':'fun','name':'and','args':["
				+ "{'type':'fun','name':'gt','args':[{'type':'fun','name':'sum','args':[{'type':'field','name':'lines.price'}]},"
				+ "{'type':'int','value':'10'}]},"
				+ "{'type':'fun','name':'not','args':[{'type':'fun','name':'isnull','args':[{'type':'field','name':'name'}]}]}]}");
		JSONObject json = ExpressionJSONFormat.buildJsonObject(exp);
		assertTrue(json.toString(), expected.similar(json));
	}

	@Test
	public void precedenceAndAssociativity() {
		assertEquals("or(and(not(eq(a,1)),b),c)", show(ExpressionParser.parse("!a == 1 && b || c")));
		assertEquals("add(1,mul(2,3))", show(ExpressionParser.parse("1+2*3")));
		assertEquals("mul(add(1,2),3)", show(ExpressionParser.parse("(1+2)*3")));
		assertEquals("sub(sub(a,b),c)", show(ExpressionParser.parse("a - b - c")));
		assertEquals("eq(lt(a,b),ge(c,d))", show(ExpressionParser.parse("a < b == c >= d")));
		assertEquals("ne(le(a,b),gt(c,d))", show(ExpressionParser.parse("a <= b != c > d")));
		assertEquals("div(mod(x,2),y)", show(ExpressionParser.parse("x % 2 / y")));
		assertEquals("not(not(a))", show(ExpressionParser.parse("!!a")));
	}

	@Test
	public void literalsAndIdentifiers() {
		// unary minus: a literal keeps the sign (hex negated after conversion), anything else is 0 - x
		assertEquals("mul(-3,sub(0,x))", show(ExpressionParser.parse("-3 * -x")));
		assertEquals("add(add(add(-16,31),.5),1.)", show(ExpressionParser.parse("-0x10 + 0x1F + .5 + 1.")));
		assertEquals("concat('it's','a\tb\"AB\\')",
				show(ExpressionParser.parse("concat('it\\'s', \"a\\tb\\\"\\u0041\\x42\\\\\")")));
		assertEquals("mul(金额,2)", show(ExpressionParser.parse("金额\r\n * 2")));
		assertEquals("currentdate()", show(ExpressionParser.parse("currentdate()")));
		assertTrue(ExpressionParser.parse("1.5") instanceof FloatNumeric);
		assertTrue(ExpressionParser.parse("0x1F") instanceof IntegerNumeric);
	}

	@Test
	public void dependFieldsDepthFirstWithoutDuplicates() {
		assertEquals(Arrays.asList("lines", "price"),
				depends("loopsf(lines, set('t',0), set('t', get('t') + price), get('t'))"));
		assertEquals(Arrays.asList("a", "b", "a.x"), depends("a + f(b, g(a.x), 'c', 1, b)"));
		assertTrue(depends("1 + 'a'").isEmpty());
	}

	@Test
	public void errorsCarryTheExpressionText() {
		String[] bad = { "a.b(1)", "1 +", "f(1,", "(1", "1e5", "a # b", "'abc", "'\\x4'", "'\\q'", "a\u0001" };
		for (String exp : bad) {
			try {
				ExpressionParser.parse(exp);
				fail("no exception for " + exp);
			} catch (ExpressionException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(exp));
			}
			try {
				ExpressionJSONFormat.buildJsonObject(exp);
				fail("no exception for " + exp);
			} catch (IllegalArgumentException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(exp));
			}
			// callers that catch only Exception must not see an Error
			assertFalse(exp, FormUtils.isIdentifier(exp));
		}
		assertTrue(FormUtils.isIdentifier("lines.price"));
		assertFalse(FormUtils.isIdentifier("lines.price + 1"));
	}

	@Test
	public void blankExpressionEvaluatesToNull() {
		for (String exp : new String[] { null, "", " \t\n" }) {
			Factor f = ExpressionParser.parse(exp);
			assertSame(NullValue.NULL_VALUE, f.eval(new RecordingContext()));
			assertTrue(ExpressionParser.getDependFields(f).isEmpty());
		}
		assertFalse(FormUtils.isIdentifier(""));
	}

	@Test
	public void evalReadsFieldsAndPassesArgumentsUnevaluated() {
		RecordingContext ctx = new RecordingContext();
		Function f = (Function) ExpressionParser.parse("f(a.b, 1 + x)");
		assertEquals("f:2", f.eval(ctx).toString());
		assertEquals(Collections.singletonList("f"), ctx.calls);
		assertTrue(ctx.reads.isEmpty());
		assertSame(f.getArguments().get(0), ctx.lastArgs[0]);
		assertSame(f.getArguments().get(1), ctx.lastArgs[1]);

		assertEquals("v:a.b", ExpressionParser.parse("a.b").eval(ctx).toString());
		Value hex = ExpressionParser.parse("0x1F").eval(ctx);
		assertTrue(hex instanceof IntegerValue);
		assertEquals(BigInteger.valueOf(31), hex.getValue());
		Value dec = ExpressionParser.parse("-2.50").eval(ctx);
		assertTrue(dec instanceof FloatValue);
		assertEquals(new BigDecimal("-2.50"), dec.getValue());
		assertEquals("-2.50", dec.toString());
		Value str = ExpressionParser.parse("'a\\tb'").eval(ctx);
		assertTrue(str instanceof StrValue);
		assertEquals("a\tb", str.getValue());
	}

	@Test
	public void compareNumbersAcrossKindsAndNumericText() {
		Value one = new IntegerValue(BigInteger.ONE);
		Value oneDotZero = new FloatValue(new BigDecimal("1.0"));
		assertEquals(0, one.compareTo(oneDotZero));
		assertEquals(0, oneDotZero.compareTo(one));
		Value twoHalf = new FloatValue(new BigDecimal("2.5"));
		assertTrue(twoHalf.compareTo(one) > 0);
		assertTrue(one.compareTo(twoHalf) < 0);
		// numeric text compares as a number against a number: 10 > "9"
		Value ten = new IntegerValue(BigInteger.TEN);
		assertTrue(ten.compareTo(new StrValue("9")) > 0);
		assertTrue(new StrValue("9").compareTo(ten) < 0);
		assertEquals(0, new StrValue("1.00").compareTo(one));
		// two strings compare as text, so ISO dates order correctly
		assertTrue(new StrValue("2024-01-02").compareTo(new StrValue("2023-12-31")) > 0);
		assertTrue(ten.compareTo(new StrValue("abc")) < 0);
		assertTrue(new StrValue("abc").compareTo(ten) > 0);

		// the check-failure test: only false-like values equal FALSE
		assertEquals(0, BoolValue.FALSE.compareTo(new FloatValue(new BigDecimal("0.0"))));
		assertEquals(0, BoolValue.FALSE.compareTo(new StrValue("0")));
		assertEquals(0, BoolValue.FALSE.compareTo(new IntegerValue(BigInteger.ZERO)));
		assertNotEquals(0, BoolValue.FALSE.compareTo(new StrValue("")));
		assertNotEquals(0, BoolValue.FALSE.compareTo(new StrValue("false")));
		assertNotEquals(0, BoolValue.FALSE.compareTo(NullValue.NULL_VALUE));
		assertNotEquals(0, BoolValue.FALSE.compareTo(new ListValue(Collections.emptyList())));
		assertNotEquals(0, BoolValue.FALSE.compareTo(new ListValue(Arrays.asList("0"))));
		assertNotEquals(0, BoolValue.FALSE.compareTo(new ListValue(null)));
	}

	@Test
	public void nullSortsFirstAndPrintsEmpty() {
		assertEquals(0, NullValue.NULL_VALUE.compareTo(new NullValue()));
		Value[] others = { new StrValue(""), new IntegerValue(BigInteger.valueOf(-5)),
				new FloatValue(new BigDecimal("-1.5")), new ListValue(null) };
		for (Value v : others) {
			assertTrue(NullValue.NULL_VALUE.compareTo(v) < 0);
			assertTrue(v.compareTo(NullValue.NULL_VALUE) > 0);
		}
		assertEquals("", NullValue.NULL_VALUE.toString());
		assertFalse(NullValue.NULL_VALUE.boolValue());
		// text forms that type parsers read back
		assertEquals("1000", new FloatValue(new BigDecimal("1E+3")).toString());
		assertEquals("1", BoolValue.TRUE.toString());
	}

	/** Records what the factors ask of their context. */
	private static class RecordingContext implements ExpressionContext {
		List<String> calls = new ArrayList<String>();
		List<String> reads = new ArrayList<String>();
		Factor[] lastArgs;

		public LocaleContext getLocaleContext() {
			return null;
		}

		public Value getNamedValue(String valueName) {
			reads.add(valueName);
			return new StrValue("v:" + valueName);
		}

		public Value executeFunction(String funName, Factor[] factors) {
			calls.add(funName);
			lastArgs = factors;
			return new StrValue(funName + ":" + factors.length);
		}

		public Value convertToValue(Object value) {
			return null;
		}

		public Object getAttribute(String valueName) {
			return null;
		}

		public void setAttribute(String valueName, Object value) {
		}
	}
}
