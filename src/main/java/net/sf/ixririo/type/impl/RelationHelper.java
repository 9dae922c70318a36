/*
 * Checks the relation between two field values of a form, using the short codes lt, le, eq, ue, ge
 * and gt, each mapped to a Comparable comparison, and builds a localized message when a relation
 * fails. Message keys are put together from field.value.relation, a .time. or .normal. segment
 * chosen by field type name, and the relation code. This lets time-like types use wording that
 * differs from numbers and strings.
 */
package net.sf.ixririo.type.impl;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.type.BooleanType;
import net.sf.ixririo.type.ByteType;
import net.sf.ixririo.type.DateTimeType;
import net.sf.ixririo.type.DateType;
import net.sf.ixririo.type.DecimalType;
import net.sf.ixririo.type.DoubleType;
import net.sf.ixririo.type.FloatType;
import net.sf.ixririo.type.IntType;
import net.sf.ixririo.type.IntegerType;
import net.sf.ixririo.type.LongType;
import net.sf.ixririo.type.Messages;
import net.sf.ixririo.type.ShortType;
import net.sf.ixririo.type.StringType;
import net.sf.ixririo.type.TimeType;
import net.sf.ixririo.type.YearMonthType;

public class RelationHelper {

	/**
	 * Each implementation compares value1 with value2 through compareTo, so both must be
	 * comparable with each other.
	 */
	interface RelationChecker{
		public boolean check(Comparable value1, Comparable value2);
	}
	
	static class LT implements RelationChecker{
		public boolean check(Comparable value1, Comparable value2){
			return value1.compareTo(value2) < 0;
		}
	}
	
	static class LE implements RelationChecker{
		public boolean check(Comparable value1, Comparable value2){
			return value1.compareTo(value2) <= 0;
		}
	}
	
	static class EQ implements RelationChecker{
		public boolean check(Comparable value1, Comparable value2){
			return value1.compareTo(value2) == 0;
		}
	}
	
	/**
	 * ue means not equal: it is true whenever compareTo returns a nonzero result.
	 */
	static class UE implements RelationChecker{
		public boolean check(Comparable value1, Comparable value2){
			return value1.compareTo(value2) != 0;
		}
	}
	
	static class GT implements RelationChecker{
		public boolean check(Comparable value1, Comparable value2){
			return value1.compareTo(value2) > 0;
		}
	}
	
	static class GE implements RelationChecker{
		public boolean check(Comparable value1, Comparable value2){
			return value1.compareTo(value2) >= 0;
		}
	}

	
	/**
	 * Keyed by relation code; a code that is not listed has no checker.
	 */
	static Map _checkers = new HashMap();
	/**
	 * Maps field type names to a message segment: DateTimeType, DateType, TimeType and
	 * YearMonthType get TIME, the others NORMAL.
	 */
	static Map _timeOrNormal = new HashMap();
	final static String TIME = ".time.";
	final static String NORMAL = ".normal.";
	
	static{
		_checkers.put("lt", new LT());
		_checkers.put("le", new LE());
		_checkers.put("eq", new EQ());
		_checkers.put("ue", new UE());
		_checkers.put("ge", new GE());
		_checkers.put("gt", new GT());
		
		_timeOrNormal.put(BooleanType.NAME, NORMAL);
		_timeOrNormal.put(ByteType.NAME, NORMAL);
		_timeOrNormal.put(DateTimeType.NAME, TIME);
		_timeOrNormal.put(DateType.NAME, TIME);
		_timeOrNormal.put(DecimalType.NAME, NORMAL);
		_timeOrNormal.put(DoubleType.NAME, NORMAL);
		_timeOrNormal.put(FloatType.NAME, NORMAL);
		_timeOrNormal.put(IntegerType.NAME, NORMAL);
		_timeOrNormal.put(IntType.NAME, NORMAL);
		_timeOrNormal.put(LongType.NAME, NORMAL);
		_timeOrNormal.put(ShortType.NAME, NORMAL);
		_timeOrNormal.put(StringType.NAME, NORMAL);
		_timeOrNormal.put(TimeType.NAME, TIME);
		_timeOrNormal.put(YearMonthType.NAME, TIME);
	}
	
	/**
	 * Returns null when the relation holds or relType is not a known code; otherwise it returns
	 * the localized failure message.
	 */
	public static String checkRelation(LocaleContext localeContext, String fieldType, String relType, String formName,
			String name1, String name2, Object value1, Object value2){
		RelationChecker rc = (RelationChecker)_checkers.get(relType);
		if(rc == null)
			return null;
		
		// value2 must be an instance of value1's class before both are cast to Comparable;
		// otherwise the form definition is rejected with XMLFormException.
		if(!value1.getClass().isInstance(value2))
			throw new XMLFormException("s.form.definition","Field "+name1+" and "+name2+" in form "+formName+" not have save type,can not check relation");
		
		if(rc.check((Comparable)value1,(Comparable)value2))
			return null;
		
		// For example, fieldType yearmonth with relType lt gives the key
		// field.value.relation.time.lt, filled with the two field names.
		return getRelationDesc(localeContext.getLocale(),fieldType, relType, name1, name2);
	}
	
	public static String getRelationDesc(Locale local, String fieldType, String relType, String field1, String field2){
		return Messages.getMessage(local, "field.value.relation"+_timeOrNormal.get(fieldType)+relType, new String[]{field1, field2});
	}
}
