/*
 * Helpers the expression parser uses to turn literal token text into values. Numeric literals
 * become integer or float numerics, and hexadecimal integers are rewritten as decimal text. Quoted
 * string literals are unquoted and their backslash escapes are expanded.
 */
package net.sf.ixririo.expression.jcimpl;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.sf.ixririo.expression.ExpressionException;
import net.sf.ixririo.expression.Factor;
import net.sf.ixririo.expression.Field;
import net.sf.ixririo.expression.FloatNumeric;
import net.sf.ixririo.expression.IntegerNumeric;
import net.sf.ixririo.expression.Numeric;

public class JcFormExpressionUtil {
	static Factor fieldToFactor(Field field){
		return field;
	}
	
	static Numeric createNumeric(String number){
		Numeric num;
		
		// Any dot selects a float numeric, so "1.5" becomes a float and "15" an integer.
		if(number.indexOf(".") >= 0){
			num = new FloatNumeric();
		}else{
			num = new IntegerNumeric();
		}
		num.setNumber(parseHexInteger(number));
		return num;
	}
	
	static String parseHexInteger(String number){
		// Text of two characters or fewer cannot hold a hex prefix plus digits, so it is returned
		// unchanged; "0x1F" becomes "31".
		if(number == null || number.length() <=2 ){return number;}
		char x =  number.charAt(1);
		if(number.charAt(0) == '0' && (x=='x' || x =='X')){
			BigInteger val = new BigInteger(number.substring(2), 16);
			return val.toString();
		}
		return number;
	}
	
	
	static String parseEscapeString(String text) {
		// strip the surrounding quotes
		text = text.substring(1, text.length() - 1);
		if (text == null) {
			return text;
		}
		int idx = text.indexOf("\\");
		if (idx < 0){
			return text;
		}

		StringBuilder sb = new StringBuilder();

		int start = 0;

		// Each pass copies the text up to the backslash, decodes the escape after it, and moves
		// start past it. For the text a\tb, "a" and a tab are appended here, and the trailing "b"
		// is appended after the loop.
		for (; idx >= 0; idx = text.indexOf("\\", start)) {

			sb.append(text.substring(start, idx));

			char ch = text.charAt(idx+1);

			Supplier<String> charFun = SINGLE_CHARS.get(ch);

			if (charFun != null) {
				sb.append(charFun.get());
				start = idx + 2;
			} else if (ch == 'x') {
				sb.append(toChar ( text.substring(idx + 2, idx + 4)));
				start = idx + 4;
			} else if (ch == 'u') {
				sb.append(toChar(text.substring(idx + 2, idx + 6)));
				start = idx + 6;
			} else {
				throw new ExpressionException("Expression [" + text + "] [" + ch + "] is invalid escape character.");
			}

		}

		if(start < text.length()){
			sb.append(text.substring(start));
		}
		

		return sb.toString();
	}

	private static char toChar(String num){
		return (char)Integer.parseInt(num, 16);
	}

	@SuppressWarnings("serial")
	private static Map<Character, Supplier<String> > SINGLE_CHARS = new HashMap<Character, Supplier<String> >(){

		{
			put('"' , ()-> "\"");
			put('\'' , ()-> "\'");
			put('\\' , ()-> "\\");
			put('n' , ()-> "\n");
			put('r' , ()-> "\r");
			put('t' , ()-> "\t");
			put('0' , ()-> "\0");
		}
	};

	
}
