/*
 * Runs the expression language end to end. Each case parses a source string with ExpressionParser
 * and evaluates it against a context, then checks the result's text, its Value subclass, or the
 * ExpressionException message. Most cases use a TypeContextImpl. The aggregate and named-value
 * cases instead build a FormExpContext over a map of beans. The helpers take flat arrays of
 * expression and expected-text pairs, and each expression doubles as the assertion message when
 * its pair fails.
 */
package net.sf.ixririo.expression.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.data.SourceType;
import net.sf.ixririo.data.exp.FormExpContext;
import net.sf.ixririo.data.valuetext.IntValueText;
import net.sf.ixririo.expression.BoolValue;
import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.ExpressionException;
import net.sf.ixririo.expression.ExpressionParser;
import net.sf.ixririo.expression.FloatValue;
import net.sf.ixririo.expression.IntegerValue;
import net.sf.ixririo.expression.NullValue;
import net.sf.ixririo.expression.Value;
import net.sf.ixririo.type.impl.TypeContextImpl;
import net.sf.ixririo.util.TimeUtils;

public class FunctionsTest {

	/**
	 * English locale context shared by the type context and by every form context built below.
	 */
	private static final LocaleContext ENGLISH = () -> Locale.ENGLISH;

	/** Every name evaluates to null here, so x stands for a null operand. */
	private final TypeContextImpl types = new TypeContextImpl(ENGLISH, SourceType.FORM, null);

	/**
	 * Parses and evaluates in one step, so both a parse error and an evaluation error surface from
	 * this call.
	 */
	private static Value eval(ExpressionContext context, String exp) {
		return ExpressionParser.parse(exp).eval(context);
	}

	/**
	 * Results are compared by toString, so for example 2.50 and 2.5 count as different results.
	 */
	private String text(String exp) {
		return eval(types, exp).toString();
	}

	/**
	 * Arguments come in pairs: an even index holds the expression and the next index its expected
	 * text. An odd count fails with ArrayIndexOutOfBoundsException on the last pair.
	 */
	private void assertTexts(String... expAndText) {
		for (int i = 0; i < expAndText.length; i += 2) {
			assertEquals(expAndText[i], expAndText[i + 1], text(expAndText[i]));
		}
	}

	/**
	 * Checks the class of the result rather than its text, since the text of a null result is not
	 * asserted anywhere.
	 */
	private void assertNulls(String... exps) {
		for (String exp : exps) {
			assertTrue(exp, eval(types, exp) instanceof NullValue);
		}
	}

	/**
	 * Fails the test unless evaluation throws ExpressionException, and returns the message for
	 * exact comparison.
	 */
	private String error(String exp) {
		return assertThrows(exp, ExpressionException.class, () -> eval(types, exp)).getMessage();
	}

	/**
	 * evalExpression returns plain text and wraps failures in XMLFormException with fault code
	 * s.type.attribute.invalid, putting the offending expression in the message.
	 */
	@Test
	public void typeContextEvaluatesExpressionsAsText() {
		assertEquals("2.5", types.evalExpression("round(10 / 4, 1)"));
		assertEquals("Ab-CD", types.evalExpression("concat(initcap('aB'), '-', upper('cd'))"));
		assertEquals(TimeUtils.formatLocalDate(LocalDate.now().plusDays(30)),
				types.evalExpression("adddays(currentdate(), 30)"));
		// The dates compare as text, giving 1; !(2 >= 3) is 1; && binds tighter than ||, so the
		// whole is (1 && 1) || 0, which is 1.
		assertEquals("1", types.evalExpression("'2024-01-31' < '2024-02-01' && !(2 >= 3) || 0"));
		// x is null, so x > 1 is null and case falls to its default 'none'; nvl then returns that
		// value because its first argument is null.
		assertEquals("none", types.evalExpression("nvl(x, case(x > 1, 'big', 'none'))"));
		assertEquals("6", types.evalExpression("sum(1, 2, 3)"));

		XMLFormException e = assertThrows(XMLFormException.class, () -> types.evalExpression("nosuch(1)"));
		assertEquals("s.type.attribute.invalid", e.getFaultCode());
		assertTrue(e.getMessage(), e.getMessage().contains("nosuch(1)"));
		e = assertThrows(XMLFormException.class, () -> types.evalExpression("round(1, 2, 3)"));
		assertTrue(e.getMessage(), e.getMessage().contains("round(1, 2, 3)"));
	}

	@Test
	public void unknownFunctionAndArgumentCountErrorsNameTheFunction() {
		assertEquals("Function nosuch is not defined", error("nosuch(1)"));
		// Function names are case-sensitive: Round is undefined although round exists.
		assertEquals("Function Round is not defined", error("Round(1)"));
		// Three message shapes appear: a range for round, a fixed count for not and currentdate,
		// and a minimum for case.
		assertEquals("Function round takes 1 to 2 arguments, not 3", error("round(1, 2, 3)"));
		assertEquals("Function not takes 1 argument(s), not 2", error("not(1, 2)"));
		assertEquals("Function case takes at least 2 argument(s), not 1", error("case(1)"));
		assertEquals("Function currentdate takes 0 argument(s), not 1", error("currentdate(1)"));
	}

	@Test
	public void operatorsBindByPrecedence() {
		// 10 - 4 - 3 is left-associative, (10 - 4) - 3 = 3. !1 == 2 gives 1, so ! applies to the
		// comparison 1 == 2. !0 && 0 gives 0, so ! binds tighter than &&.
		assertTexts("1 + 2 * 3", "7", "(1 + 2) * 3", "9", "10 - 4 - 3", "3", "7 % 3 * 2", "2", "-2 * 3", "-6",
				"1 < 2 == 1", "1", "!1 == 2", "1", "!0 && 0", "0", "0 && 1 || 1", "1", "1 || 0 && 0", "1");
	}

	@Test
	public void arithmeticKeepsIntegersExactAndWidensToFloat() {
		// Division stays IntegerValue only when exact: 8 / 2 is 4, while 7 / 2 widens to
		// FloatValue 3.5.
		assertTrue(eval(types, "8 / 2") instanceof IntegerValue);
		assertTrue(eval(types, "7 / 2") instanceof FloatValue);
		assertTrue(eval(types, "2 * 3 - 1") instanceof IntegerValue);
		assertTrue(eval(types, "1.5 + 1") instanceof FloatValue);
		assertTrue(eval(types, "ceil(1.2)") instanceof IntegerValue);
		// 3.0 / 1.5 prints as 2, yet abs(-2.50) keeps its scale. '3' + 1 converts the text to a
		// number. In -7 % 3 the sign follows the dividend. tointeger truncates -1.7 to -1.
		// round(1.005, 2) gives 1.01, and round(1250, -2) rounds left of the point to 1300.
		// isinteger(1.0) is 0 although the value is whole.
		assertTexts("8 / 2", "4", "7 / 2", "3.5", "1 / 3", "0.3333333333333333", "3.0 / 1.5", "2", "1.5 + 1", "2.5",
				"'3' + 1", "4", "-7 % 3", "-1", "7.5 % 2", "1.5", "abs(-2.50)", "2.50", "ceil(1.2)", "2",
				"floor(-1.2)", "-2", "tointeger('-1.7')", "-1", "round(2.5)", "3", "round(1.005, 2)", "1.01",
				"round(1250, -2)", "1300", "tonumber('12')", "12", "tofloat(2)", "2", "isinteger('12') + isfloat('1.5')",
				"2", "isinteger(1.0)", "0");
		// Operator errors name the function behind the operator: / is div, % is mod and + is add.
		// A float zero divisor also counts as division by zero.
		assertEquals("Function div: division by zero", error("1 / 0"));
		assertEquals("Function mod: division by zero", error("1 % 0.0"));
		assertEquals("Function add cannot use the value [a]", error("1 + 'a'"));
	}

	@Test
	public void nullOperandsGiveNullExceptWhereStated() {
		// Null propagates through arithmetic, comparison, and the string, date and numeric
		// functions listed, including not, and greatest with one null argument.
		assertNulls("x + 1", "-x", "x < 1", "x >= x", "upper(x)", "nconcat('a', x)", "greatest(3, x)", "round(x, 1)",
				"not(x)", "adddays(x, 1)");
		// Exceptions to propagation: == and != compare null as a value, concat skips nulls, isnull
		// counts the empty string as null, and contains on null gives 0.
		assertTexts("x == x", "1", "x == 1", "0", "1 != x", "1", "concat('a', x, 'b')", "ab", "isnull(x)", "1",
				"isnull('')", "1", "notnull(0)", "1", "contains(x, 'a')", "0", "notcontains(x, 'a')", "1");
	}

	@Test
	public void andOrAreThreeValuedAndShortCircuit() {
		// When one side decides the result, && and || give it even if the other side is null. The
		// right side is then never evaluated, which nosuch() not failing proves.
		assertTexts("x && 0", "0", "0 && x", "0", "x || 1", "1", "and(1, 1, 1)", "1", "or(0, 0, 0)", "0",
				"0 && nosuch()", "0", "1 || nosuch()", "1", "'' || 0", "0");
		// With a null operand and no deciding side, the result is null.
		assertNulls("x && 1", "1 && x", "x || 0", "!x");
	}

	@Test
	public void caseSwitchAndNvlEvaluateLazily() {
		// case takes condition/value pairs plus an optional default, and the first true condition
		// wins, so nosuch() is skipped. switch matches 1.0 against 1 and a null key against a null
		// subject. set('t', 2) gives 2 and get(t) reads the stored 2, so add gives 4.
		assertTexts("case(0, 'a', 1, 'b', 'c')", "b", "case(0, 'a', 'c')", "c", "case(x, 'a', 'c')", "c",
				"case(1, 'a', nosuch(), 'b')", "a", "switch(2, 1, 'one', 2, 'two', 'other')", "two",
				"switch(1.0, 1, 'one')", "one", "switch(x, 1, 'one', x, 'null')", "null",
				"switch(3, 1, 'one', 'other')", "other", "nvl(x, 'd', nosuch())", "d", "greatest(1, 2.5, '3')", "3",
				"least('b', 'a')", "a", "add(set('t', 2), get(t))", "4");
		// With no default, an unmatched case or switch gives null, and get of a name never set
		// gives null.
		assertNulls("case(0, 'a')", "switch(3, 1, 'one')", "nvl(x, x)", "get('unset')");
	}

	@Test
	public void stringFunctionsCountFromOneAndClip() {
		// substr counts from 1: start 2 with length 3 in 'abcdef' gives bcd. A start of 0 acts as
		// 1, and a start past the end or a negative length gives empty text. instr gives a 1-based
		// position or 0; from 3 it finds the second 'an' at 4. lpad repeats and clips the pad, so
		// 'ab' to width 5 gets 'xyx' in front.
		assertTexts("substr('abcdef', 2, 3)", "bcd", "substr('abc', 0)", "abc", "substr('abc', 5)", "",
				"substr('abc', 2, -1)", "", "instr('banana', 'an')", "2", "instr('banana', 'an', 3)", "4",
				"instr('abc', 'z')", "0", "left('abc', 5)", "abc", "right('abc', 2)", "bc", "lpad('7', 3, '0')", "007",
				"lpad('ab', 5, 'xy')", "xyxab", "rpad('abcdef', 3)", "abc", "concat(rpad('a', 3), 'x')", "a  x",
				"ltrim('xxaxx', 'x')", "axx", "rtrim('  a  ')", "  a", "trim(' a ')", "a", "replace('a-b-c', '-')", "abc",
				"replace('a-b', '-', '+')", "a+b", "reverse('abc')", "cba", "initcap('hello wORLD-x')", "Hello World-X",
				"lower('AbC')", "abc", "length('abc')", "3", "tostring(1.50)", "1.50", "contains('abc', 'b')", "1");
	}

	@Test
	public void dateFunctionsReadAndWriteIsoText() {
		// Month and year steps clamp to the month's last day: Jan 31 plus one month is Feb 29, and
		// Feb 29 plus a year is Feb 28, keeping the time. Single-digit input is accepted and
		// written zero-padded. daysdiff counts calendar days, giving 29 for March 1 back to
		// February 1 despite the 23:00.
		assertTexts("adddays('2024-02-28', 1)", "2024-02-29", "addmonths('2024-01-31', 1)", "2024-02-29",
				"addyears('2024-02-29 10:30:00', 1)", "2025-02-28 10:30:00", "adddays('2024-3-1', -1)", "2024-02-29",
				"daysdiff('2024-03-01', '2024-02-01 23:00:00')", "29", "todate('01/02/2024', 'dd/MM/yyyy')", "2024-02-01",
				"todate('2024-02-01 10:00:00')", "2024-02-01", "todatetime('2024-2-1')", "2024-02-01 00:00:00",
				"totime('2024-02-01 08:05:00')", "08:05:00", "'2024-02-01' < '2024-10-01'", "1");
		assertEquals("Function todate cannot use the value [x1]", error("todate('x1')"));
		// totime needs a time part, so a bare date is rejected.
		assertEquals("Function totime cannot use the value [2024-02-01]", error("totime('2024-02-01')"));
	}

	@Test
	public void aggregatesFlattenListsAndSkipNulls() {
		// Each row is a map of price and qty with some nulls, so lines.price reads one value from
		// each of the three rows.
		List lines = new ArrayList();
		lines.add(row(new BigDecimal("1.5"), 2));
		lines.add(row(new BigDecimal("2.5"), null));
		lines.add(row(null, 3));
		Map bean = new HashMap();
		bean.put("lines", lines);
		bean.put("empty", new ArrayList());
		bean.put("tags", Arrays.asList("a", "b"));
		IntValueText code = new IntValueText();
		code.setValue(5);
		bean.put("code", code);
		// FormExpContext resolves names against the bean map; its other constructor arguments are
		// null here.
		FormExpContext form = new FormExpContext(ENGLISH, null, null, null, null, bean);

		// sum(lines.price) skips the null price: 1.5 + 2.5 = 4.0. sum(lines.qty, 1) flattens the
		// list and the extra argument: 2 + 3 + 1 = 6. avg averages the two non-null quantities: 5
		// / 2 = 2.5. count(lines.price, x) counts only 1.5 and 2.5. code + 1 reads the
		// IntValueText as 5.
		String[] expAndText = { "sum(lines.price)", "4.0", "sum(lines.qty, 1)", "6", "avg(lines.qty)", "2.5",
				"max(lines.price)", "2.5", "min(lines.qty, 1)", "1", "count(lines)", "3", "count(lines.price, x)", "2",
				"sum(empty)", "0", "contains(tags, 'b')", "1", "notcontains(tags, 'c')", "1", "code + 1", "6" };
		for (int i = 0; i < expAndText.length; i += 2) {
			assertEquals(expAndText[i], expAndText[i + 1], eval(form, expAndText[i]).toString());
		}
		// A sum of integers stays IntegerValue, while avg and max over an empty list give null
		// rather than 0.
		assertTrue(eval(form, "sum(lines.qty)") instanceof IntegerValue);
		assertTrue(eval(form, "avg(empty)") instanceof NullValue);
		assertTrue(eval(form, "max(empty.price)") instanceof NullValue);
		// A non-numeric element makes sum fail, and the message names that element.
		assertEquals("Function sum cannot use the value [a]", assertThrows(ExpressionException.class,
				() -> eval(form, "sum(tags)")).getMessage());
	}

	@Test
	public void namedValuesLeaveSharedConstantsUnnamed() {
		Map bean = new HashMap();
		bean.put("flag", Boolean.TRUE);
		FormExpContext form = new FormExpContext(ENGLISH, null, null, null, null, bean);
		// getNamedValue carries the name even for a key the bean lacks.
		assertEquals("flag", form.getNamedValue("flag").getName());
		assertEquals("missing", form.getNamedValue("missing").getName());
		// The shared constants have no name, and flag == 1 returns BoolValue.TRUE itself rather
		// than a named copy.
		assertNull(BoolValue.TRUE.getName());
		assertNull(NullValue.NULL_VALUE.getName());
		assertSame(BoolValue.TRUE, eval(form, "flag == 1"));
	}

	/**
	 * A null argument is stored as a null entry, which the aggregates above skip.
	 */
	private static Map row(BigDecimal price, Integer qty) {
		Map row = new HashMap();
		row.put("price", price);
		row.put("qty", qty);
		return row;
	}
}
