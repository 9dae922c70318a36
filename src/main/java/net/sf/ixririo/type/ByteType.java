package net.sf.ixririo.type;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.config.TypeDefinition;
import net.sf.ixririo.type.impl.ArithmeticHelper;
import net.sf.ixririo.type.impl.IntegerHelper;
import net.sf.ixririo.type.impl.StringHelper;
import net.sf.ixririo.util.ErrorValuePair;

/**
 * Byte类型, 类型名称: byte<br>
 * facet: pattern:模式<br>
 * facet: total-digits:总位数
 * facet: max-inclusive:包含最大值<br>
 * facet: max-exclusive:不包含最大值<br>
 * facet: min-inclusive:包含最小值<br>
 * facet: min-exclusive:不包含最小值<br>
 */
public final class ByteType implements IType {
	public static String NAME = "byte";
	/**
	 * Three digits cover the full range -128 to 127.
	 */
	private static long MAX_LENGTH = 3;
	private static String TYPE = "java.lang.Byte";
	static ArithmeticHelper arithmeticHelper = null;
	static Map facets = new HashMap(6);

	static {
		facets.put("pattern", "");
		facets.put("total-digits", String.valueOf(MAX_LENGTH));
		// The default bound texts are "127" and "-128".
		facets.put("max-inclusive", Byte.toString(Byte.MAX_VALUE));
		facets.put("max-exclusive", "");
		facets.put("min-inclusive", Byte.toString(Byte.MIN_VALUE));
		facets.put("min-exclusive", "");
		facets = Collections.unmodifiableMap(facets);

		// The bounds are boxed Byte values. The lambda parses with Byte.valueOf, so out-of-range
		// text fails there.
		arithmeticHelper = new ArithmeticHelper(NAME, new IntegerHelper(v -> Byte.valueOf(v)), (String[]) (facets.keySet().toArray(new String[0])), Byte.MIN_VALUE, Byte.MAX_VALUE, MAX_LENGTH, (int) MAX_LENGTH, 0);
	}

	/**
	 * 取得类型名称
	 * 
	 * @return
	 */
	public String getName() {
		return NAME;
	}

	/**
	 * 取得Java类型名称
	 * 
	 * @return
	 */
	public String getJavaTypeName() {
		return TYPE;
	}

	/**
	 * 类型对象转换成字符串,null返回null
	 * 
	 * @param typeFacet
	 *            类型定义参数集
	 * @param value
	 *            对象值
	 * @return 返回字符串
	 */
	public String objectToString(TypeFacet typeFacet, Object value) {
		if (value == null)
			return null;
		return value.toString();
	}

	/**
	 * 字符串转换成类型对象,空字符串返回null
	 * 
	 * @param typeFacet
	 *            类型定义参数集
	 * @param value
	 *            字符串值
	 * @return 返回类型对象
	 * @exception IllegalArgumentException
	 */
	public Object stringToObject(TypeFacet typeFacet, String value) {
		value = StringHelper.getTrimString(value);
		if (value == null)
			return null;

		// Byte.valueOf throws NumberFormatException, a subclass of IllegalArgumentException, for
		// "128", "1.0" or "+x".
		return Byte.valueOf(value);
	}

	/**
	 * 检查定义
	 * 
	 * @param typeContext
	 *            定义检查上下文
	 * @param type
	 *            定义的类型
	 * 
	 * @return 返回错误消息或null
	 */
	public String checkDefinition(TypeContext typeContext, TypeDefinition type) {
		return arithmeticHelper.checkDefinition(typeContext, type);
	}

	/**
	 * 验证类型对象值, 要求对象值不能为null
	 * 
	 * @param typeContext
	 *            验证上下文
	 * @param typeFacet
	 *            类型定义参数集
	 * @param value
	 *            要验证值
	 * 
	 * @return 返回错误消息或null
	 */
	public String checkValue(TypeContext typeContext, TypeFacet typeFacet, Object value) {
		// The value must be a Byte. Null gives NullPointerException here, and other classes give
		// ClassCastException.
		return arithmeticHelper.checkValue(typeContext, typeFacet, value, ((Byte) value).toString());
	}

	/**
	 * 解析字符串值成类型对象
	 * 
	 * @param typeContext
	 *            验证上下文
	 * @param typeFacet
	 *            类型定义参数集
	 * @param value
	 *            要验证值
	 * 
	 * @return 返回ErrorValuePair
	 */
	public ErrorValuePair parseValue(TypeContext typeContext, TypeFacet typeFacet, String value) {
		return arithmeticHelper.parseValue(typeContext, typeFacet, value);
	}

	/**
	 * 检查facet描述
	 * 
	 * @param typeFacet
	 *            类型定义参数集
	 * @param facetName
	 *            facet名称
	 * @param value
	 *            facet值
	 * 
	 * @return 返回 facet描述
	 */
	public String getFacetDesc(TypeFacet typeFacet, String facetName, String value) {
		return arithmeticHelper.getFacetDesc(typeFacet, facetName, value);
	}

	/**
	 * 取得支持的facet集
	 * 
	 * @return 返回支持的facet集
	 */
	public Map<String /* facetName */, String /*facetName facetName描述*/> getFacets() {
		return facets;
	}
}
