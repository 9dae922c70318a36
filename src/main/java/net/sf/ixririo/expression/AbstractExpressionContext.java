/*
 * Base expression context that resolves function names and converts Java objects into expression
 * Values. Two static maps, filled once in the static block, are shared by every instance:
 * functions keyed by Fun.getName() and TypeValues keyed by TypeValue.getType(). executeFunction
 * looks a function up and runs it with this context, through which the function reaches the
 * locale, convertToValue and the per-instance attribute map. Subclasses supply getNamedValue and
 * can build named values with createNamedValue.
 */
package net.sf.ixririo.expression;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.expression.fun.Abs;
import net.sf.ixririo.expression.fun.Add;
import net.sf.ixririo.expression.fun.AddDays;
import net.sf.ixririo.expression.fun.AddMonths;
import net.sf.ixririo.expression.fun.AddYears;
import net.sf.ixririo.expression.fun.And;
import net.sf.ixririo.expression.fun.Avg;
import net.sf.ixririo.expression.fun.Case;
import net.sf.ixririo.expression.fun.Ceil;
import net.sf.ixririo.expression.fun.Concat;
import net.sf.ixririo.expression.fun.Contains;
import net.sf.ixririo.expression.fun.Count;
import net.sf.ixririo.expression.fun.CurrentDate;
import net.sf.ixririo.expression.fun.CurrentDatetime;
import net.sf.ixririo.expression.fun.CurrentTime;
import net.sf.ixririo.expression.fun.DaysDiff;
import net.sf.ixririo.expression.fun.Div;
import net.sf.ixririo.expression.fun.Eq;
import net.sf.ixririo.expression.fun.Floor;
import net.sf.ixririo.expression.fun.Fun;
import net.sf.ixririo.expression.fun.FunHelper;
import net.sf.ixririo.expression.fun.Ge;
import net.sf.ixririo.expression.fun.Get;
import net.sf.ixririo.expression.fun.Greatest;
import net.sf.ixririo.expression.fun.Gt;
import net.sf.ixririo.expression.fun.Initcap;
import net.sf.ixririo.expression.fun.Instr;
import net.sf.ixririo.expression.fun.IsFloat;
import net.sf.ixririo.expression.fun.IsInteger;
import net.sf.ixririo.expression.fun.IsNull;
import net.sf.ixririo.expression.fun.Le;
import net.sf.ixririo.expression.fun.Least;
import net.sf.ixririo.expression.fun.Left;
import net.sf.ixririo.expression.fun.Length;
import net.sf.ixririo.expression.fun.Lower;
import net.sf.ixririo.expression.fun.Lpad;
import net.sf.ixririo.expression.fun.Lt;
import net.sf.ixririo.expression.fun.Ltrim;
import net.sf.ixririo.expression.fun.Max;
import net.sf.ixririo.expression.fun.Min;
import net.sf.ixririo.expression.fun.Mod;
import net.sf.ixririo.expression.fun.Mul;
import net.sf.ixririo.expression.fun.NConcat;
import net.sf.ixririo.expression.fun.Ne;
import net.sf.ixririo.expression.fun.Not;
import net.sf.ixririo.expression.fun.NotContains;
import net.sf.ixririo.expression.fun.NotNull;
import net.sf.ixririo.expression.fun.Nvl;
import net.sf.ixririo.expression.fun.Or;
import net.sf.ixririo.expression.fun.Replace;
import net.sf.ixririo.expression.fun.Reverse;
import net.sf.ixririo.expression.fun.Right;
import net.sf.ixririo.expression.fun.Round;
import net.sf.ixririo.expression.fun.Rpad;
import net.sf.ixririo.expression.fun.Rtrim;
import net.sf.ixririo.expression.fun.Set;
import net.sf.ixririo.expression.fun.Sub;
import net.sf.ixririo.expression.fun.Substr;
import net.sf.ixririo.expression.fun.Sum;
import net.sf.ixririo.expression.fun.Switch;
import net.sf.ixririo.expression.fun.ToDate;
import net.sf.ixririo.expression.fun.ToDatetime;
import net.sf.ixririo.expression.fun.ToFloat;
import net.sf.ixririo.expression.fun.ToInteger;
import net.sf.ixririo.expression.fun.ToNumber;
import net.sf.ixririo.expression.fun.ToString;
import net.sf.ixririo.expression.fun.ToTime;
import net.sf.ixririo.expression.fun.Trim;
import net.sf.ixririo.expression.fun.Upper;
import net.sf.ixririo.expression.impl.AbstractValue;
import net.sf.ixririo.expression.type.BooleanTypeValue;
import net.sf.ixririo.expression.type.ByteTypeValue;
import net.sf.ixririo.expression.type.DateTimeTypeValue;
import net.sf.ixririo.expression.type.DateTypeValue;
import net.sf.ixririo.expression.type.DecimalTypeValue;
import net.sf.ixririo.expression.type.DoubleTypeValue;
import net.sf.ixririo.expression.type.FloatTypeValue;
import net.sf.ixririo.expression.type.IntTypeValue;
import net.sf.ixririo.expression.type.IntegerTypeValue;
import net.sf.ixririo.expression.type.LocalDateTimeTypeValue;
import net.sf.ixririo.expression.type.LocalDateTypeValue;
import net.sf.ixririo.expression.type.LocalTimeTypeValue;
import net.sf.ixririo.expression.type.LongTypeValue;
import net.sf.ixririo.expression.type.ShortTypeValue;
import net.sf.ixririo.expression.type.StringTypeValue;
import net.sf.ixririo.expression.type.TimeTypeValue;
import net.sf.ixririo.expression.type.TypeValue;
import net.sf.ixririo.expression.type.YearMonthTypeValue;

public abstract class AbstractExpressionContext implements ExpressionContext {

	/**
	 * Filled only by the static block; HashMap.put means a later registration under the same name
	 * replaces an earlier one.
	 */
	private static Map functions = new HashMap();
	/**
	 * Keyed by each TypeValue's getType() and looked up with a value's getClass().
	 */
	private static Map fields = new HashMap();

	static {
		regFun(new Abs());
		regFun(new Add());
		regFun(new Div());
		regFun(new Mod());
		regFun(new Mul());
		regFun(new Sub());

		regFun(new Ceil());
		regFun(new Floor());
		regFun(new Round());
		regFun(new And(), "and");
		regFun(new Eq(), "eq");
		regFun(new Ge(), "ge");
		regFun(new Gt(), "gt");
		regFun(new Le(), "le");
		regFun(new Lt(), "lt");
		regFun(new Not());
		regFun(new Or(), "or");
		regFun(new Ne(), "ne");
		regFun(new ToNumber());
		regFun(new ToInteger());
		regFun(new ToFloat());
		regFun(new ToString());
		regFun(new Set());
		regFun(new Get());
		regFun(new Concat());
		regFun(new NConcat());
		regFun(new NotNull());
		regFun(new Upper());
		regFun(new Lower());
		regFun(new Initcap());
		regFun(new Instr());
		regFun(new IsInteger());
		regFun(new IsFloat());
		regFun(new IsNull());
		regFun(new Length());
		regFun(new Lpad());
		regFun(new Rpad());
		regFun(new Ltrim());
		regFun(new Reverse());

		regFun(new Rtrim());
		regFun(new Substr());
		regFun(new Trim());
		regFun(new Replace());
		regFun(new Left());
		regFun(new Right());
		regFun(new Case());
		regFun(new Switch());
		regFun(new Nvl());
		regFun(new Greatest());
		regFun(new Least());
		regFun(new Contains());
		regFun(new NotContains());

		// aggregate
		regFun(new Max());
		regFun(new Min());
		regFun(new Sum());
		regFun(new Avg());
		regFun(new Count());

		// date time
		regFun(new AddDays());
		regFun(new AddMonths());
		regFun(new AddYears());
		regFun(new CurrentDate());
		regFun(new CurrentDatetime());
		regFun(new CurrentTime());
		regFun(new DaysDiff());
		regFun(new ToDate());
		regFun(new ToDatetime());
		regFun(new ToTime());

		// field value types
		regField(new BooleanTypeValue());
		regField(new ByteTypeValue());
		regField(new DecimalTypeValue());
		regField(new DoubleTypeValue());
		regField(new FloatTypeValue());
		regField(new IntegerTypeValue());
		regField(new IntTypeValue());
		regField(new LongTypeValue());
		regField(new ShortTypeValue());
		regField(new StringTypeValue());
		regField(new LocalDateTimeTypeValue());
		regField(new LocalDateTypeValue());
		regField(new LocalTimeTypeValue());
		regField(new YearMonthTypeValue());
		regField(new DateTimeTypeValue());
		regField(new DateTypeValue());
		regField(new TimeTypeValue());
	}

	/**
	 * The key is the function's own getName().
	 */
	private static void regFun(Fun fun) {
		functions.put(fun.getName(), fun);
	}

	private static void regFun(Fun fun, String name) {
		regFun(fun);
	}

	private static void regField(TypeValue field) {
		fields.put(field.getType(), field);
	}

	/**
	 * Temporary values such as the index of an iterator in some functions.
	 */
	private Map tempValues = new HashMap();

	private LocaleContext localeContext;

	/**
	 * Create the expression context according to assigned LocaleContext.
	 * 
	 * @param localeContext
	 *            assigned LocaleContext
	 */
	public AbstractExpressionContext(LocaleContext localeContext) {
		this.localeContext = localeContext;
	}

	/**
	 * Execute a function.
	 * 
	 * @param funName
	 *            function name
	 * @param factors
	 *            parameters that need for the function
	 * @return the function execute result value
	 */
	public Value executeFunction(String funName, Factor[] factors) {
		// An unknown name goes to FunHelper.throwException with message key "fun.name.invalid" and
		// the name as its argument, using this context's locale.
		Fun f = getFunction(funName);
		if (f == null) {
			FunHelper.throwException(getLocaleContext().getLocale(), "fun.name.invalid",
					new String[] { funName });
		}
		// Passing this lets the function evaluate its factors against the same context.
		return f.execute(this, factors);
	}

	public LocaleContext getLocaleContext() {
		return this.localeContext;
	}

	/**
	 * Get Function by name.
	 * 
	 * @param funName
	 *            the name of function
	 * @return the Function that is found
	 */
	protected Fun getFunction(String funName) {
		return (Fun) functions.get(funName);
	}

	/**
	 * Convert to a Value object
	 * 
	 * @param value
	 *            the instance that will be converted value
	 */
	public Value convertToValue(Object value) {
		// Order matters: a Value passes through unchanged, null maps to the shared NULL_VALUE, and
		// a List is wrapped before the type lookup.
		if (value instanceof Value) {
			return (Value) value;
		}
		if (value == null) {
			return NullValue.NULL_VALUE;
		}
		if (value instanceof List) {
			return new ListValue((List) value);
		}
		// The lookup is by exact class, so a subclass of a registered type is not found and yields
		// null.
		TypeValue type = (TypeValue) fields.get(value.getClass());
		if (type == null) {
			// Null means no converter; createNamedValue turns this into an exception.
			return null;
		}

		return type.getValue(value);
	}

	/**
	 * Create a named value
	 * 
	 * @param name
	 *            the name of value
	 * @param value
	 *            the value instance that need be created
	 * @return the created Value
	 */
	protected Value createNamedValue(String name, Object value) {
		// A Value passed in comes back as the same object and is named in place.
		Value nvalue = convertToValue(value);
		if (nvalue == null) {
			throw new IllegalStateException("Not found TypeValue for " + value.getClass()
					+ " in AbstractExpressionContext");
		}
		// The shared singletons are copied so that a name never sticks to them.
		if (nvalue == NullValue.NULL_VALUE) nvalue = new NullValue();
		else if (nvalue == BoolValue.TRUE || nvalue == BoolValue.FALSE) nvalue = new IntegerValue((BigInteger) nvalue.getValue());
		((AbstractValue) nvalue).setName(name);
		return nvalue;
	}

	@Override
	public Object getAttribute(String valueName) {
		// Returns null for a name never set.
		return tempValues.get(valueName);
	}

	@Override
	public void setAttribute(String valueName, Object value) {
		tempValues.put(valueName, value);
	}
}
