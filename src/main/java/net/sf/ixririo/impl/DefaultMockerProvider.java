/*
 * Supplies a FieldValueMocker for each type name, used to produce sample field values. The
 * constructor registers a mocker for each built-in type. Most of them return random numbers or the
 * current date or time, while the string mocker returns the field's label or its name. Callers can
 * add mockers or replace them by name, and getFieldValueMocker returns null for a name that has
 * none.
 */
package net.sf.ixririo.impl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Supplier;

import net.sf.ixririo.data.FieldValueMockContext;
import net.sf.ixririo.data.FieldValueMocker;
import net.sf.ixririo.data.MockerProvider;
import net.sf.ixririo.form.Field;
import net.sf.ixririo.type.BinaryType;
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
import net.sf.ixririo.type.ShortType;
import net.sf.ixririo.type.StringType;
import net.sf.ixririo.type.TimeType;
import net.sf.ixririo.type.YearMonthType;

public class DefaultMockerProvider implements MockerProvider {

	/**
	 * Keyed by type or mocker name. The add methods synchronize on this map; getFieldValueMocker
	 * reads it without locking.
	 */
	private Map<String, FieldValueMocker> fieldValueMockers = new HashMap<String, FieldValueMocker>();

	public DefaultMockerProvider() {
		// Boolean fields always get true, and binary fields get null.
		addTypeMocker(BooleanType.NAME, () -> true);
		addTypeMocker(BinaryType.NAME, () -> null);
		// nextInt(127) returns 0 to 126, so byte and short values stay within 0 to 126 and never
		// wrap when narrowed.
		addTypeMocker(ByteType.NAME, () -> Integer.valueOf(new Random().nextInt(127)).byteValue());
		// Date and time mocks read the clock on each call, so every value reflects the moment it
		// was mocked.
		addTypeMocker(DateTimeType.NAME, () -> LocalDateTime.now());
		addTypeMocker(DateType.NAME, () -> LocalDate.now());
		// Decimal, integer and int values are whole numbers from 0 to 999.
		addTypeMocker(DecimalType.NAME, () -> new BigDecimal(new Random().nextInt(1000)));
		// Doubles fall in [0, 1000) and floats in [0, 100). Longs can be any long value, including
		// negative ones.
		addTypeMocker(DoubleType.NAME, () -> new Random().nextDouble() * 1000L);
		addTypeMocker(FloatType.NAME, () -> new Random().nextFloat() * 100f);
		addTypeMocker(IntegerType.NAME, () -> BigInteger.valueOf(new Random().nextInt(1000)));
		addTypeMocker(IntType.NAME, () -> new Random().nextInt(1000));
		addTypeMocker(LongType.NAME, () -> new Random().nextLong());
		addTypeMocker(ShortType.NAME, () -> Integer.valueOf(new Random().nextInt(127)).shortValue());
		addTypeMocker(TimeType.NAME, () -> LocalTime.now());
		addTypeMocker(YearMonthType.NAME, () -> YearMonth.now());

		// Registered directly rather than through addTypeMocker, because it needs the field from
		// the context.
		FieldValueMocker stringMocker = new FieldValueMocker() {

			@Override
			public String getName() {
				return StringType.NAME;
			}

			@Override
			public Object mockValue(FieldValueMockContext context) {
				Field field = context.getField();
				// The label takes precedence, so a labelled field named "age" with label "Age"
				// mocks as "Age".
				return field.getLabel() != null ? field.getLabel() : field.getName();
			}

		};
		fieldValueMockers.put(StringType.NAME, stringMocker);
	}

	/**
	 * putAll replaces existing entries, including the built-in mockers.
	 */
	public void addFieldValueMockers(Map<String, FieldValueMocker> mockers) {
		synchronized (fieldValueMockers) {
			this.fieldValueMockers.putAll(mockers);
		}
	}

	public void addFieldValueMockers(List<FieldValueMocker> mockers) {
		synchronized (fieldValueMockers) {
			// Each mocker is keyed by its own getName(); if two share a name, the later one in the
			// list wins.
			mockers.forEach(mocker -> this.fieldValueMockers.put(mocker.getName(), mocker));
		}
	}

	@Override
	public FieldValueMocker getFieldValueMocker(String name) {
		return fieldValueMockers.get(name);
	}

	/**
	 * Wraps a supplier as a mocker that ignores the context and reports the type as its name.
	 */
	private void addTypeMocker(String type, Supplier supplier) {
		FieldValueMocker mocker = new FieldValueMocker() {

			@Override
			public String getName() {
				return type;
			}

			@Override
			public Object mockValue(FieldValueMockContext context) {
				return supplier.get();
			}

		};
		fieldValueMockers.put(type, mocker);
	}

}
