package net.sf.ixririo.type;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.config.TypeDefinition;
import net.sf.ixririo.type.impl.ArithmeticHelper;
import net.sf.ixririo.type.impl.DateHelper;
import net.sf.ixririo.type.impl.StringHelper;
import net.sf.ixririo.util.ErrorValuePair;
import net.sf.ixririo.util.TimeUtils;

/**
 * 日期类型, 类型名称:date<br>
 * facet: max-inclusive:包含最大值<br>
 * facet: max-exclusive:不包含最大值<br>
 * facet: min-inclusive:包含最小值<br>
 * facet: min-exclusive:不包含最小值<br>
 */
public final class DateType implements IType {
	public static String NAME = "date";
	/**
	 * BaseTypes maps both java.sql.Date and LocalDate to this type; this names the java.time
	 * class.
	 */
	private static String TYPE = "java.time.LocalDate";
	static ArithmeticHelper arithmeticHelper = null;
	/**
	 * Only the four range facets apply to date values.
	 */
	static Map facets = new HashMap(4);

	static {
		facets.put("max-inclusive", "");
		facets.put("max-exclusive", "");
		facets.put("min-inclusive", "");
		facets.put("min-exclusive", "");
		facets = Collections.unmodifiableMap(facets);

		// No numeric bounds or digit limits apply, so only the range facets in a definition
		// restrict a date.
		arithmeticHelper = new ArithmeticHelper(NAME, new DateHelper(), (String[]) (facets.keySet().toArray(new String[0])), null, null, 0, 0, 0);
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
		// TimeUtils converts whatever date class is passed to LocalDate before formatting, so the
		// output text has one form.
		return TimeUtils.formatLocalDate(TimeUtils.convertToLocalDate(value));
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
		// Surrounding spaces are removed first, and empty input yields null.
		value = StringHelper.getTrimString(value);
		if (value == null)
			return null;

		// Parsing and its failure behavior are left entirely to TimeUtils.
		return TimeUtils.parseLocalDate(value);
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
		// The helper compares the object itself; no text form is handed over.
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
