package net.sf.ixririo.type;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.config.TypeDefinition;
import net.sf.ixririo.type.impl.ArithmeticHelper;
import net.sf.ixririo.type.impl.BooleanHelper;
import net.sf.ixririo.type.impl.StringHelper;
import net.sf.ixririo.util.ErrorValuePair;

/**
 * 布尔类型, 类型名称: boolean<br>
 * facet: pattern:模式
 */
public final class BooleanType implements IType {
	public static String NAME = "boolean";
	/**
	 * These are the only accepted literals. Lookup is exact and case-sensitive, so "TRUE", "T" or
	 * "yes" are rejected.
	 */
	private static Map resultMap = new HashMap();
	private static String TYPE = "java.lang.Boolean";
	static ArithmeticHelper arithmeticHelper = null;
	static Map facets = new HashMap(1);

	static {
		resultMap.put("true", Boolean.TRUE);
		resultMap.put("t", Boolean.TRUE);
		resultMap.put("1", Boolean.TRUE);
		resultMap.put("false", Boolean.FALSE);
		resultMap.put("f", Boolean.FALSE);
		resultMap.put("0", Boolean.FALSE);

		facets.put("pattern", "");
		// The map is read-only so the shared instance returned by getFacets cannot be altered.
		facets = Collections.unmodifiableMap(facets);

		// The same literal table is given to the helper, so parseValue accepts exactly what
		// stringToObject does.
		arithmeticHelper = new ArithmeticHelper(NAME, new BooleanHelper(resultMap), (String[]) (facets.keySet().toArray(new String[0])), null, null, 10, 10, 10);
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
		// For a Boolean this writes "true" or "false", and both are keys in resultMap, so the text
		// reads back to the same value.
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

		// Trimming happens first, so " 1 " gives TRUE and " f " gives FALSE.
		Boolean res = (Boolean) resultMap.get(value);
		if (res == null)
			throw new IllegalArgumentException();
		return res;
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
