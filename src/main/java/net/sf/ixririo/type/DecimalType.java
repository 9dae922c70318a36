package net.sf.ixririo.type;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.config.TypeDefinition;
import net.sf.ixririo.type.impl.ArithmeticHelper;
import net.sf.ixririo.type.impl.DecimalHelper;
import net.sf.ixririo.type.impl.StringHelper;
import net.sf.ixririo.util.ErrorValuePair;

/**
 * 十进制高精度类型, 类型名称:decimal<br>
 * facet: pattern:模式<br>
 * facet: total-digits:总位数<br>
 * facet: fraction-digits:小数位<br>
 * facet: max-inclusive:包含最大值<br>
 * facet: max-exclusive:不包含最大值<br>
 * facet: min-inclusive:包含最小值<br>
 * facet: min-exclusive:不包含最小值<br>
 */
public final class DecimalType implements IType {
	public static String NAME = "decimal";
	/**
	 * This is the default total-digits facet ("64") and the upper digit limit given to the helper.
	 */
	private static int MAX_LENGTH = 64;
	/**
	 * This is the most fraction digits the helper is given for decimal values.
	 */
	private static int MAX_POINT = 60;
	private static String TYPE = "java.math.BigDecimal";
	static ArithmeticHelper arithmeticHelper = null;
	static Map facets = new HashMap(7);

	static {
		facets.put("pattern", "");
		facets.put("total-digits", String.valueOf(MAX_LENGTH));
		facets.put("fraction-digits", "");
		facets.put("max-inclusive", "");
		facets.put("max-exclusive", "");
		facets.put("min-inclusive", "");
		facets.put("min-exclusive", "");
		facets = Collections.unmodifiableMap(facets);

		// Parsing uses the BigDecimal(String) constructor, which accepts exponent forms such as
		// "1E+3".
		arithmeticHelper = new ArithmeticHelper(NAME, new DecimalHelper(v -> new BigDecimal(v)), (String[]) (facets.keySet().toArray(new String[0])), null, null, MAX_LENGTH, MAX_LENGTH, MAX_POINT);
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
	 * 类型对象转换成字符串,null返回null, 会去随去小数位'0'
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
		// A BigDecimal is written with toPlainString, so new BigDecimal("1E+3") gives "1000", not
		// "1E+3". Trailing fraction zeros are then trimmed according to the facet.
		return DecimalHelper.trimFractionDigit(typeFacet, value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString());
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

		// Non-numeric text such as "abc" throws NumberFormatException. Scale is kept, so "1.50"
		// keeps two fraction digits.
		return new BigDecimal(value);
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
		// toPlainString never uses an exponent, so the helper sees "1000" rather than "1E+3" when
		// checking digits.
		return arithmeticHelper.checkValue(typeContext, typeFacet, value, ((BigDecimal) value).toPlainString());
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
