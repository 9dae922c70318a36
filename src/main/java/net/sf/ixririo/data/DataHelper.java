package net.sf.ixririo.data;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.util.FormUtils;

/**
 * Reads and writes values of a record, a Map or a JavaBean.
 */
public final class DataHelper {

	private DataHelper() {
	}

	/**
	 * The raw value; null for a null bean or a property without a getter.
	 */
	public static Object getValue(Object bean, String name) {
		if (bean == null) {
			return null;
		}
		if (bean instanceof Map) {
			return ((Map) bean).get(name);
		}
		PropertyDescriptor pd = FormUtils.getBeanPropertyDescriptor(bean.getClass(), name);
		Method read = pd == null ? null : pd.getReadMethod();
		if (read == null) {
			return null;
		}
		try {
			return read.invoke(bean);
		} catch (Exception e) {
			throw new IllegalArgumentException("Get property " + bean.getClass().getName() + "." + name
					+ ": " + e.getLocalizedMessage(), e);
		}
	}

	/**
	 * A null into a primitive property is skipped; a String into an enum property is converted.
	 */
	public static void setValue(Object bean, String name, Object value) {
		FormUtils.setBeanProperty(bean, name, value, true);
	}

	public static void removeValue(Object bean, String name) {
		if (bean instanceof Map) {
			((Map) bean).remove(name);
			return;
		}
		FormUtils.setBeanProperty(bean, name, null, true);
	}

	/**
	 * A new instance of cls; a HashMap for null or the Map interface.
	 */
	public static Object createObject(Class cls) {
		if (cls == null || cls == Map.class) {
			return new HashMap();
		}
		try {
			return cls.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("Can't create object of " + cls.getName(), e);
		}
	}
}
