package net.sf.ixririo.type;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.config.TypeDefinition;
import net.sf.ixririo.type.impl.ArithmeticHelper;
import net.sf.ixririo.type.impl.BinaryHelper;
import net.sf.ixririo.type.impl.StringHelper;
import net.sf.ixririo.util.ErrorValuePair;

/**
 * 二进制类型, 类型名称:binary<br>
 * facet: length:长度<br>
 * facet: min-length:最小长度<br>
 * facet: max-length:最大长度<br>
 */
public final class BinaryType implements IType {
	public static String NAME = "binary";
	private static String TYPE = "byte[]";
	static ArithmeticHelper arithmeticHelper = null;
	/**
	 * Keys are the supported facet names, and values are default facet text; an empty value means
	 * no default.
	 */
	static Map facets = new HashMap(3);

	static {
		facets.put("length", "");
		facets.put("min-length", "");
		facets.put("max-length", "");
		// The map is wrapped as read-only so getFacets can hand out the shared instance directly.
		facets = Collections.unmodifiableMap(facets);

		// Both value bounds are null because a byte array has no numeric range. The order of facet
		// names follows HashMap key order.
		arithmeticHelper = new ArithmeticHelper(NAME, new BinaryHelper(), (String[]) (facets.keySet().toArray(new String[0])), null, null, Long.MAX_VALUE, Integer.MAX_VALUE, 0);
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
		// A non-byte[] value fails here with ClassCastException.
		return BinaryHelper.encodeBinary((byte[]) value);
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
		// As the contract states, empty input yields null, not an empty array.
		value = StringHelper.getTrimString(value);
		if (value == null)
			return null;

		return BinaryHelper.decodeBinary(value);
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
		// No text form is passed, unlike ByteType and DecimalType, which hand over the value's
		// string.
		return arithmeticHelper.checkValue(typeContext, typeFacet, value, null);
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
