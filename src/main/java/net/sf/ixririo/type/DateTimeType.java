package net.sf.ixririo.type;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.config.TypeDefinition;
import net.sf.ixririo.type.impl.ArithmeticHelper;
import net.sf.ixririo.type.impl.DateTimeHelper;
import net.sf.ixririo.type.impl.StringHelper;
import net.sf.ixririo.util.ErrorValuePair;
import net.sf.ixririo.util.TimeUtils;

/**
 * 日期时间类型, 类型名称:datetime<br>
 * facet: max-inclusive:包含最大值<br>
 * facet: max-exclusive:不包含最大值<br>
 * facet: min-inclusive:包含最小值<br>
 * facet: min-exclusive:不包含最小值<br>
 */
public final class DateTimeType implements IType {
	public static String NAME = "datetime";
	/**
	 * BaseTypes maps both Timestamp and LocalDateTime to this type, but only LocalDateTime is
	 * named here.
	 */
	private static String TYPE = "java.time.LocalDateTime";
	static ArithmeticHelper arithmeticHelper = null;
	/**
	 * Only range facets are supported; pattern and digit facets are not offered for datetime.
	 */
	static Map facets = new HashMap(4);

	static {
		facets.put("max-inclusive", "");
		facets.put("max-exclusive", "");
		facets.put("min-inclusive", "");
		facets.put("min-exclusive", "");
		facets = Collections.unmodifiableMap(facets);

		// Value bounds are null, so only the range facets set in a definition limit a value.
		arithmeticHelper = new ArithmeticHelper(NAME, new DateTimeHelper(), (String[]) (facets.keySet().toArray(new String[0])), null, null, 0, 0, 0);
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
		// The value is converted to LocalDateTime before formatting, so the output text does not
		// depend on which accepted class was passed. TimeUtils decides which classes are accepted.
		return TimeUtils.formatLocalDateTime(TimeUtils.convertToLocalDateTime(value));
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
		// Empty input yields null before TimeUtils is reached, so the parser only sees non-empty
		// trimmed text.
		value = StringHelper.getTrimString(value);
		if (value == null)
			return null;

		// Text that TimeUtils cannot parse fails here instead of returning null.
		return TimeUtils.parseLocalDateTime(value);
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
		// No text form is passed; range checks work on the object value.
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
