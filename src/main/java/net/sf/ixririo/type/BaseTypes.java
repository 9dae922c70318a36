/*
 * Builds a static registry of the built-in value types when the class loads and answers lookups
 * against it. init creates one IType instance per type and keys it by its own name. It then links
 * Java classes, their primitive counterparts and their class names to those instances. Each type
 * name also gets a factory for fresh TypeDefinition objects. The public static getters only read
 * these maps, so every lookup sees the fully built registry and yields null for an unknown key.
 */
package net.sf.ixririo.type;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sf.ixririo.config.TypeDefinition;
import net.sf.ixririo.util.MessageUtil;

/**
 * 基本类型
 */
public class BaseTypes {
	/**
	 * Type name to factory; each factory builds a new TypeDefinition carrying only its name.
	 */
	static Map typeDefCreators = new HashMap();
	/**
	 * Type name, as reported by IType.getName, to the single shared IType instance.
	 */
	static Map ITypes = new HashMap();
	/**
	 * Java class, wrapper or primitive, to its IType; both Boolean.class and boolean.class resolve
	 * here.
	 */
	static Map classToITypes = new HashMap();
	/**
	 * Class.getName strings to IType, so keys look like "java.lang.Boolean", "boolean" or "[B" for
	 * byte arrays.
	 */
	static Map classsNameToTypes = new HashMap();
	/**
	 * Type name to one Java class; primitive classes are never stored here, so "boolean" maps to
	 * Boolean.class.
	 */
	static Map typeToclasss = new HashMap();

	private interface TypeDefCreator {
		public TypeDefinition create();
	}

	static {
		init();
	}

	private static void init() {
		// Guards against repeated initialization: once the creators map is filled, a second call
		// leaves all maps as they are.
		if (typeDefCreators.size() > 0)
			return;

		initType(BooleanType.NAME, new TypeDefinition());
		initType(BinaryType.NAME, new TypeDefinition());
		initType(ByteType.NAME, new TypeDefinition());
		initType(DateTimeType.NAME, new TypeDefinition());
		initType(DateType.NAME, new TypeDefinition());
		initType(DecimalType.NAME, new TypeDefinition());
		initType(DoubleType.NAME, new TypeDefinition());
		initType(FloatType.NAME, new TypeDefinition());
		initType(IntegerType.NAME, new TypeDefinition());
		initType(IntType.NAME, new TypeDefinition());
		initType(LongType.NAME, new TypeDefinition());
		initType(ShortType.NAME, new TypeDefinition());
		initType(StringType.NAME, new TypeDefinition());
		initType(TimeType.NAME, new TypeDefinition());
		initType(YearMonthType.NAME, new TypeDefinition());

		// One instance per type is created here and shared by all maps below, so a class lookup
		// and a name lookup give the same object.
		IType booleanType = new BooleanType();
		IType binaryType = new BinaryType();
		IType byteType = new ByteType();
		IType dateTimeType = new DateTimeType();
		IType dateType = new DateType();
		IType decimalType = new DecimalType();
		IType doubleType = new DoubleType();
		IType floatType = new FloatType();
		IType integerType = new IntegerType();
		IType intType = new IntType();
		IType longType = new LongType();
		IType shortType = new ShortType();
		IType stringType = new StringType();
		IType timeType = new TimeType();
		IType yearMonthType = new YearMonthType();

		initIType(booleanType);
		initIType(binaryType);
		initIType(byteType);
		initIType(dateTimeType);
		initIType(dateType);
		initIType(decimalType);
		initIType(doubleType);
		initIType(floatType);
		initIType(integerType);
		initIType(intType);
		initIType(longType);
		initIType(shortType);
		initIType(stringType);
		initIType(timeType);
		initIType(yearMonthType);

		// Order matters for typeToclasss, where a later registration for the same type name
		// replaces an earlier one. For example, datetime maps first to Timestamp and then to
		// LocalDateTime.
		initCType(Boolean.class, Boolean.TYPE, booleanType);
		// byte[] has no primitive counterpart; its class name is "[B", which is the key
		// getTypeByClass(String) expects.
		initCType(new byte[0].getClass(), null, binaryType);
		initCType(Byte.class, Byte.TYPE, byteType);
		initCType(BigDecimal.class, null, decimalType);
		initCType(Double.class, Double.TYPE, doubleType);
		initCType(Float.class, Float.TYPE, floatType);
		initCType(BigInteger.class, null, integerType);
		initCType(Integer.class, Integer.TYPE, intType);
		initCType(Long.class, Long.TYPE, longType);
		initCType(Short.class, Short.TYPE, shortType);
		initCType(String.class, null, stringType);
		initCType(Timestamp.class, null, dateTimeType);
		initCType(Date.class, null, dateType);
		initCType(Time.class, null, timeType);

		// The java.sql classes stay in classToITypes, so a Timestamp and a LocalDateTime both
		// resolve to the same IType.
		initCType(LocalDateTime.class, null, dateTimeType);
		initCType(LocalDate.class, null, dateType);
		initCType(LocalTime.class, null, timeType);
		initCType(YearMonth.class, null, yearMonthType);
	}

	private BaseTypes() {
	}

	/**
	 * 通过名称创建类型描述.
	 * 
	 * @param name
	 *            类型名称
	 * 
	 * @return
	 */
	public static TypeDefinition ceateTypeDefinition(String name) {
		// An unknown name finds no creator and yields null instead of a definition.
		TypeDefCreator tc = (TypeDefCreator) typeDefCreators.get(name);
		return tc == null ? null : tc.create();
	}

	/**
	 * 通过名称取得类型.
	 * 
	 * @param name
	 *            取得类型名称
	 * 
	 * @return
	 */
	public static IType getTypeByName(String name) {
		return (IType) ITypes.get(name);
	}

	/**
	 * 通过类型取得类型.
	 * 
	 * @param clazz
	 *            类型名称
	 * 
	 * @return
	 */
	public static IType getTypeByClass(Class clazz) {
		return (IType) classToITypes.get(clazz);
	}

	/**
	 * 通过类名称取得类型.
	 * 
	 * @param clazz
	 *            类名称
	 * 
	 * @return
	 */
	public static IType getTypeByClass(String clazz) {
		return (IType) classsNameToTypes.get(clazz);
	}

	/**
	 * 通过类型名称取得类型类.
	 * 
	 * @param type
	 * @return 返回Class
	 */
	public static Class getClassByType(String type) {
		return (Class) typeToclasss.get(type);
	}

	/**
	 * 取得所有类型.
	 * 
	 * @return
	 */
	public static Map getTypes() {
		// Returns a copy of the name map, so callers can change it without touching the registry;
		// the IType objects themselves are shared.
		return new HashMap(ITypes);
	}

	// ------------------------------ private method
	// ---------------------------------------

	private static void initType(String name, final TypeDefinition type) {
		// The anonymous creator captures name and makes a new TypeDefinition on each call, so
		// callers never share a definition.
		TypeDefCreator tc = new TypeDefCreator() {
			public TypeDefinition create() {
				TypeDefinition t = new TypeDefinition();
				t.setName(name);
				return t;
			}
		};
		typeDefCreators.put(name, tc);
	}

	private static void initIType(IType type) {
		// A second type with the same name would replace the first.
		ITypes.put(type.getName(), type);
	}

	private static void initCType(Class clazz, Class basetypeClass, IType type) {
		classToITypes.put(clazz, type);
		classsNameToTypes.put(clazz.getName(), type);
		// Only the first class argument is recorded as the type's class; a later call for the same
		// type overwrites it.
		typeToclasss.put(type.getName(), clazz);

		// A null basetypeClass means the class has no primitive form, as for String or BigDecimal.
		if (basetypeClass != null) {
			classToITypes.put(basetypeClass, type);
			classsNameToTypes.put(basetypeClass.getName(), type);
		}
	}

	private static void addLocaleDesc(Map desc, Locale local, String typeKey, String textKey, String[] param) {
		desc.put(typeKey, MessageUtil.getMessage(local, IType.class, textKey, param));
	}
}
