/*
 * Converts an expression string into a JSON tree: ExpressionParser builds Factor objects, and
 * buildExpression maps each one to a JSONObject with a type key from these constants and a name, a
 * value, or an args array of nested nodes.
 */
package net.sf.ixririo.expression;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressionJSONFormat {

	public static final String TYPE_FUNCTION = "fun";

	public static final String TYPE_FIELD = "field";

	public static final String TYPE_INTEGER = "int";

	public static final String TYPE_FLOAT = "float";

	public static final String TYPE_STRING = "str";

	public static final String ARGUMENTS = "args";

	/**
	 * Any parse or JSON failure is rethrown as IllegalArgumentException carrying only the original
	 * message.
	 */
	public static JSONObject buildJsonObject(String exp) {
		try {
			return buildExpression(ExpressionParser.parse(exp));
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	private static JSONObject buildExpression(Factor exp) throws JSONException {
		JSONObject fac = new JSONObject();
		// A function node looks like {"type":"fun","name":...,"args":[...]}, with arguments
		// converted recursively in their order.
		if (exp instanceof Function) {
			Function fun = (Function) exp;
			fac.put("type", TYPE_FUNCTION);
			fac.put("name", fun.getName());
			JSONArray args = new JSONArray();
			fac.put(ARGUMENTS, args);
			List fas = fun.getArguments();
			for (int i = 0; i < fas.size(); i++) {
				args.put(buildExpression((Factor) fas.get(i)));
			}
		} else if (exp instanceof Field) {
			Field field = (Field) exp;
			fac.put("type", TYPE_FIELD);
			fac.put("name", field.getName());
		} else if (exp instanceof IntegerNumeric) {
			IntegerNumeric num = (IntegerNumeric) exp;
			fac.put("type", TYPE_INTEGER);
			fac.put("value", num.getNumber());
		} else if (exp instanceof FloatNumeric) {
			FloatNumeric num = (FloatNumeric) exp;
			fac.put("type", TYPE_FLOAT);
			fac.put("value", num.getNumber());
		} else if (exp instanceof Str) {
			Str str = (Str) exp;
			fac.put("type", TYPE_STRING);
			fac.put("value", str.getString());
		}
		// A factor of any other class yields an empty object.
		return fac;
	}
}
