package net.sf.ixririo.type;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.config.TypeDefinition;
import net.sf.ixririo.type.impl.ArithmeticHelper;
import net.sf.ixririo.type.impl.DecimalHelper;
import net.sf.ixririo.type.impl.StringHelper;
import net.sf.ixririo.util.ErrorValuePair;

/**
 * Double类型, 类型名称: double<br>
 * facet: pattern:模式<br>
 * facet: total-digits:总位数<br>
 * facet: fraction-digits:小数位<br>
 * facet: max-inclusive:包含最大值<br>
 * facet: max-exclusive:不包含最大值<br>
 * facet: min-inclusive:包含最小值<br>
 * facet: min-exclusive:不包含最小值<br>
 */
public final class DoubleType implements IType {
	public static String NAME = "double";
	/**
	 * This is the default total-digits facet ("60") and the digit limit given to the helper.
	 */
	private static int MAX_LENGTH = 60;
	/**
	 * This is the most fraction digits the helper is given for double values.
	 */
	private static int MAX_POINT = 50;
	private static String TYPE = "java.lang.Double";
	static ArithmeticHelper arithmeticHelper = null;
	static Map facets = new HashMap(7);

	static {
		facets.put("pattern", "");
		// String concatenation produces the text "60".
		facets.put("total-digits", "" + MAX_LENGTH);
		facets.put("fraction-digits", "");
		facets.put("max-inclusive", "");
		facets.put("max-exclusive", "");
		facets.put("min-inclusive", "");
		facets.put("min-exclusive", "");
		facets = Collections.unmodifiableMap(facets);

		// Values are parsed with Double.valueOf, so precision is limited to that of a double,
		// regardless of the digit limits.
		arithmeticHelper = new ArithmeticHelper(NAME, new DecimalHelper(v -> Double.valueOf(v)), (String[]) (facets.keySet().toArray(new String[0])), null, null, MAX_LENGTH, MAX_LENGTH, MAX_POINT);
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

		// Double.toString always includes a fraction, so 1 becomes "1.0". It switches to exponent
		// form outside 0.001 to 10^7, so 1e7 becomes "1.0E7" before trimming.
		return DecimalHelper.trimFractionDigit(typeFacet, value.toString());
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

		// Double.valueOf also accepts "NaN", "Infinity", exponents such as "1e3", and a trailing d
		// or f. Other text throws NumberFormatException.
		return Double.valueOf(value);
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
		// Unlike DecimalType, no plain text form is passed, so the helper works from the Double
		// itself.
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
