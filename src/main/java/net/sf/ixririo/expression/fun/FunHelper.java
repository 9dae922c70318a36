package net.sf.ixririo.expression.fun;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalQueries;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BinaryOperator;
import java.util.function.Predicate;

import net.sf.ixririo.data.valuetext.ValueText;
import net.sf.ixririo.expression.BoolValue;
import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.ExpressionException;
import net.sf.ixririo.expression.Factor;
import net.sf.ixririo.expression.Field;
import net.sf.ixririo.expression.FloatValue;
import net.sf.ixririo.expression.IntegerValue;
import net.sf.ixririo.expression.ListValue;
import net.sf.ixririo.expression.NullValue;
import net.sf.ixririo.expression.Str;
import net.sf.ixririo.expression.StrValue;
import net.sf.ixririo.expression.Value;
import net.sf.ixririo.util.FormUtils;
import net.sf.ixririo.util.MessageUtil;
import net.sf.ixririo.util.TimeUtils;

/**
 * Logic the functions share: errors with messages from message.xml beside this class, argument
 * counts, number kinds, flattening for aggregates, texts and dates.
 */
public final class FunHelper {

	static final int MANY = Integer.MAX_VALUE;

	private FunHelper() {
	}

	/**
	 * Always throws an ExpressionException with the message of key.
	 */
	public static void throwException(Locale locale, String key, String[] args) {
		throw new ExpressionException(MessageUtil.getMessage(locale, FunHelper.class, key, args));
	}

	static ExpressionException exception(ExpressionContext context, String key, String... args) {
		return new ExpressionException(MessageUtil.getMessage(context.getLocaleContext().getLocale(),
				FunHelper.class, key, args));
	}

	public static void checkArgumentSize(Locale locale, String funName, Factor[] factors, int size) {
		checkArgumentSize(locale, funName, factors, size, size);
	}

	/**
	 * Throws unless min &lt;= factors.length &lt;= max; max MANY means no upper bound.
	 */
	static void checkArgumentSize(Locale locale, String funName, Factor[] factors, int min, int max) {
		if (factors.length >= min && factors.length <= max) {
			return;
		}
		String given = String.valueOf(factors.length);
		if (min == max) {
			throwException(locale, "fun.argument.size", new String[] { funName, String.valueOf(min), given });
		}
		if (max == MANY) {
			throwException(locale, "fun.argument.size.min", new String[] { funName, String.valueOf(min), given });
		}
		throwException(locale, "fun.argument.size.range",
				new String[] { funName, String.valueOf(min), String.valueOf(max), given });
	}

	static boolean isNull(Value value) {
		return value == null || value instanceof NullValue;
	}

	/**
	 * Null, an empty text and an empty list count as empty.
	 */
	static boolean isEmpty(Value value) {
		if (value instanceof ListValue) {
			List list = (List) value.getValue();
			return list == null || list.isEmpty();
		}
		return isNull(value) || (value instanceof StrValue && value.toString().length() == 0);
	}

	static boolean isTrue(Value value) {
		return !isNull(value) && value.boolValue();
	}

	static Value bool(boolean b) {
		return b ? BoolValue.TRUE : BoolValue.FALSE;
	}

	static Value integer(long n) {
		return new IntegerValue(BigInteger.valueOf(n));
	}

	/**
	 * The value as an IntegerValue or FloatValue, reading numeric text; null when it is no number.
	 */
	static Value number(Value value) {
		if (value instanceof IntegerValue || value instanceof FloatValue) {
			return value;
		}
		if (isNull(value) || value instanceof ListValue) {
			return null;
		}
		String text = value.toString();
		if (FormUtils.isInteger(text)) {
			return new IntegerValue(new BigInteger(text));
		}
		if (FormUtils.isDecimal(text)) {
			return new FloatValue(new BigDecimal(text));
		}
		return null;
	}

	static Value toNumber(ExpressionContext context, String funName, Value value) {
		Value number = number(value);
		if (number == null) {
			throw exception(context, "fun.argument.type", funName, String.valueOf(value));
		}
		return number;
	}

	/**
	 * @param number
	 *            an IntegerValue or FloatValue
	 */
	static BigDecimal toDecimal(Value number) {
		if (number instanceof IntegerValue) {
			return new BigDecimal((BigInteger) number.getValue());
		}
		return (BigDecimal) number.getValue();
	}

	static BigDecimal toDecimal(ExpressionContext context, String funName, Value value) {
		return toDecimal(toNumber(context, funName, value));
	}

	static int toInt(ExpressionContext context, String funName, Value value) {
		return toDecimal(context, funName, value).intValue();
	}

	/**
	 * The divisor as a number; zero is an error.
	 */
	static Value toDivisor(ExpressionContext context, String funName, Value value) {
		Value number = toNumber(context, funName, value);
		if (toDecimal(number).signum() == 0) {
			throw exception(context, "fun.divide.zero", funName);
		}
		return number;
	}

	/**
	 * A decimal quotient in DECIMAL64 without trailing zeros, never in exponent form.
	 */
	static BigDecimal divide(BigDecimal a, BigDecimal b) {
		BigDecimal q = a.divide(b, MathContext.DECIMAL64).stripTrailingZeros();
		return q.scale() < 0 ? q.setScale(0) : q;
	}

	/**
	 * Folds the values left to right: Integer with Integer stays Integer, anything with a Float
	 * gives a Float.
	 */
	static Value calc(ExpressionContext context, String funName, List<Value> values,
			BinaryOperator<BigInteger> integerOp, BinaryOperator<BigDecimal> decimalOp) {
		Value result = toNumber(context, funName, values.get(0));
		for (int i = 1; i < values.size(); i++) {
			Value next = toNumber(context, funName, values.get(i));
			if (result instanceof IntegerValue && next instanceof IntegerValue) {
				result = new IntegerValue(integerOp.apply((BigInteger) result.getValue(), (BigInteger) next.getValue()));
			}
			else {
				result = new FloatValue(decimalOp.apply(toDecimal(result), toDecimal(next)));
			}
		}
		return result;
	}

	/**
	 * The greatest (sign 1) or least (sign -1) of the values by compareTo.
	 */
	static Value pick(List<Value> values, int sign) {
		Value best = values.get(0);
		for (Value v : values) {
			if (v.compareTo(best) * sign > 0) {
				best = v;
			}
		}
		return best;
	}

	/**
	 * The non-null items of the arguments: list elements, also of nested lists, with a ValueText
	 * replaced by its value. Values stay as they are; list elements are not converted.
	 */
	static List items(Value[] args) {
		List out = new ArrayList();
		for (Value arg : args) {
			collect(arg, out);
		}
		return out;
	}

	private static void collect(Object item, List out) {
		if (item instanceof ListValue) {
			item = ((ListValue) item).getValue();
		}
		if (item instanceof ValueText) {
			item = ((ValueText) item).getValue();
		}
		if (item instanceof List) {
			for (Object elem : (List) item) {
				collect(elem, out);
			}
		}
		else if (item != null && !(item instanceof NullValue)) {
			out.add(item);
		}
	}

	/**
	 * The items of the arguments converted to values.
	 */
	static List<Value> flatten(ExpressionContext context, String funName, Value[] args) {
		List<Value> values = new ArrayList<Value>();
		for (Object item : items(args)) {
			Value v = context.convertToValue(item);
			if (v == null) {
				throw exception(context, "fun.argument.type", funName, String.valueOf(item));
			}
			values.add(v);
		}
		return values;
	}

	/**
	 * For and (stop false) and or (stop true): the first argument whose truth is stop decides;
	 * otherwise a null argument gives null.
	 */
	static Value logic(ExpressionContext context, Factor[] factors, boolean stop) {
		boolean unknown = false;
		for (Factor f : factors) {
			Value v = f.eval(context);
			if (isNull(v)) {
				unknown = true;
			}
			else if (v.boolValue() == stop) {
				return bool(stop);
			}
		}
		return unknown ? NullValue.NULL_VALUE : bool(!stop);
	}

	/**
	 * Walks the pairs (match, result) from index first and returns the result of the first match;
	 * a trailing single argument is the default, else null. Only what is needed is evaluated.
	 */
	static Value select(ExpressionContext context, Factor[] factors, int first, Predicate<Value> match) {
		int i = first;
		for (; i + 1 < factors.length; i += 2) {
			if (match.test(factors[i].eval(context))) {
				return factors[i + 1].eval(context);
			}
		}
		return i < factors.length ? factors[i].eval(context) : NullValue.NULL_VALUE;
	}

	/**
	 * The attribute name written as a field name or a string, not evaluated.
	 */
	static String attributeName(ExpressionContext context, String funName, Factor factor) {
		if (factor instanceof Field) {
			return ((Field) factor).getName();
		}
		if (factor instanceof Str) {
			return ((Str) factor).getString();
		}
		throw exception(context, "fun.argument.invalid", funName);
	}

	/**
	 * Whether x holds item: an element of a list, or a part of a text; false with a null.
	 */
	static boolean contains(ExpressionContext context, String funName, Value x, Value item) {
		if (isNull(x) || isNull(item)) {
			return false;
		}
		if (x instanceof ListValue) {
			for (Value v : flatten(context, funName, new Value[] { x })) {
				if (v.compareTo(item) == 0) {
					return true;
				}
			}
			return false;
		}
		return x.toString().contains(item.toString());
	}

	static String join(Value[] args) {
		StringBuilder sb = new StringBuilder();
		for (Value v : args) {
			if (!isNull(v)) {
				sb.append(v.toString());
			}
		}
		return sb.toString();
	}

	/**
	 * lpad/rpad(s, n[, pad]): pads s to n chars, or cuts it to n.
	 */
	static Value pad(ExpressionContext context, String funName, Value[] args, boolean left) {
		String s = args[0].toString();
		int n = Math.max(toInt(context, funName, args[1]), 0);
		String pad = args.length > 2 ? args[2].toString() : " ";
		if (n <= s.length() || pad.length() == 0) {
			return new StrValue(s.substring(0, Math.min(n, s.length())));
		}
		StringBuilder fill = new StringBuilder();
		while (fill.length() < n - s.length()) {
			fill.append(pad);
		}
		fill.setLength(n - s.length());
		return new StrValue(left ? fill + s : s + fill);
	}

	/**
	 * ltrim/rtrim(s[, chars]): strips the chars, or white space, from one end.
	 */
	static Value strip(Value[] args, boolean leading) {
		String s = args[0].toString();
		String chars = args.length > 1 ? args[1].toString() : null;
		int begin = 0;
		int end = s.length();
		while (begin < end && isStripped(leading ? s.charAt(begin) : s.charAt(end - 1), chars)) {
			if (leading) {
				begin++;
			}
			else {
				end--;
			}
		}
		return new StrValue(s.substring(begin, end));
	}

	private static boolean isStripped(char c, String chars) {
		return chars == null ? Character.isWhitespace(c) : chars.indexOf(c) >= 0;
	}

	/**
	 * The argument at index i, or null when there are fewer arguments.
	 */
	static Value optional(Value[] args, int i) {
		return i < args.length ? args[i] : null;
	}

	/**
	 * Reads date, time or datetime text, by a DateTimeFormatter pattern when one is given.
	 */
	static TemporalAccessor toTemporal(ExpressionContext context, String funName, Value text, Value pattern) {
		String s = text.toString();
		TemporalAccessor t = null;
		try {
			if (pattern != null) {
				t = DateTimeFormatter.ofPattern(pattern.toString()).parse(s);
			}
			else if (s.indexOf(':') < 0) {
				t = TimeUtils.parseLocalDate(s);
			}
			else if (s.indexOf('-') < 0) {
				t = TimeUtils.parseLocalTime(s);
			}
			else {
				t = TimeUtils.parseLocalDateTime(s);
			}
		}
		catch (RuntimeException e) {
			// not a date: reported below
		}
		if (t == null) {
			throw exception(context, "fun.argument.type", funName, s);
		}
		return t;
	}

	static LocalDate toDate(ExpressionContext context, String funName, Value text, Value pattern) {
		LocalDate date = toTemporal(context, funName, text, pattern).query(TemporalQueries.localDate());
		if (date == null) {
			throw exception(context, "fun.argument.type", funName, text.toString());
		}
		return date;
	}

	/**
	 * The time of the text, or null when it has none.
	 */
	static LocalTime toTime(ExpressionContext context, String funName, Value text, Value pattern) {
		return toTemporal(context, funName, text, pattern).query(TemporalQueries.localTime());
	}
}
