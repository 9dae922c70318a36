/*
 * Validates typed field values and the facet definitions of field types against named facets such
 * as pattern, digit counts, inclusive and exclusive bounds, lengths and enumerations. An instance
 * is built per type with the facet names it accepts, the type's own limits and a TypeHelper that
 * converts text to comparable values. Type definitions are checked through checkDefinition, field
 * input goes through parseValue or checkValue, and getFacetDesc renders a readable description of
 * one facet. Each facet name maps to a stateless Validator in a shared static table, and
 * validators receive the helper as an argument to read its limits and TypeHelper. Problems are
 * reported as localized message strings from Messages.
 */
package net.sf.ixririo.type.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.config.FacetDefinition;
import net.sf.ixririo.config.TypeDefinition;
import net.sf.ixririo.data.SourceType;
import net.sf.ixririo.type.Facets;
import net.sf.ixririo.type.IType;
import net.sf.ixririo.type.Messages;
import net.sf.ixririo.type.TypeContext;
import net.sf.ixririo.type.TypeFacet;
import net.sf.ixririo.util.ErrorValuePair;

/**
 * Helper for building complex field type, support validation and
 * provide details description.
 */
public class ArithmeticHelper {

	/**
	 * Shared registry from facet name to its stateless validator, filled once by the static block
	 * below and read by every instance; it has no "required" entry.
	 */
	static Map _validators = new HashMap(15);
	
	static {
		_validators.put("pattern", new PatternValidator());
		_validators.put("total-digits", new TotalDigitsValidator());
		_validators.put("fraction-digits", new FractionDigitsValidator());		
		_validators.put("max-inclusive", new MaxInclusiveValidator());
		_validators.put("max-exclusive", new MaxExclusiveValidator());
		_validators.put("min-inclusive", new MinInclusiveValidator());
		_validators.put("min-exclusive", new MinExclusiveValidator());
		_validators.put("length", new LengthValidator());
		_validators.put("min-length", new MinLengthValidator());
		_validators.put("max-length", new MaxLengthValidator());
		_validators.put("enums", new EnumsValidator());
	}
	
	// support validation
	TypeHelper _typeHelper;
	/**
	 * Facet names this type accepts; their order is the order in which checkStringValue runs
	 * validators on a value.
	 */
	String[] _attrValidators;
	/**
	 * Type-wide upper and lower bounds, used by the inclusive validators when a field sets no
	 * max-inclusive or min-inclusive facet, and shown in descriptions.
	 */
	Comparable _maxValue;
	Comparable _minValue;
	String _typeName;
	/**
	 * Upper limit accepted for length, min-length and max-length facet definitions, and the
	 * default max-length for values.
	 */
	long _maxLength;
	/**
	 * Caps for the total-digits and fraction-digits facet definitions; each also serves as the
	 * value limit when a field sets no facet of its own.
	 */
	int _totalDigits;
	int _fractionDigits;
	
	/**
	 * Per-instance view of the shared table limited to the accepted names; a name with no
	 * registered validator maps to null, meaning accepted but unchecked.
	 */
	Map _attrValidatorMap;
	
	public ArithmeticHelper(String typeName, TypeHelper typeHelper, String[] attrValidators,
			Comparable minValue, Comparable maxValue, long maxLength, int totalDigits, int fractionDigits)  {
		// A maximum without a minimum is rejected; a minimum alone, or neither bound, is allowed.
		if (minValue == null && maxValue != null) {
			throw new IllegalArgumentException("Did not think of: minValue is null and maxValue is not null ");
		}
		
		_typeHelper = typeHelper;
		_typeName = typeName;
		_attrValidators = attrValidators;
		_maxValue = maxValue;
		_minValue = minValue;
		_maxLength = maxLength;
		_totalDigits = totalDigits;
		_fractionDigits = fractionDigits;
		
		_attrValidatorMap = new HashMap(_attrValidators.length);
		for (int i = 0; i < _attrValidators.length; i++) {
			_attrValidatorMap.put(_attrValidators[i], _validators.get(_attrValidators[i]));
		}
		
		// Adds "required" as an accepted facet; since the shared table has no such entry it maps
		// to null, so checkFacet lets it pass without checks.
		_attrValidatorMap.put("required", _validators.get("required"));
	}
	
	/**
	 * Checks every facet declared on the type definition and returns the first error message, or
	 * NO_ERROR if all pass. Which facet is reported first depends on the iteration order of the
	 * map from getFacets.
	 */
	public String checkDefinition(TypeContext typeContext, TypeDefinition type) {		
		Map kvs = type.getFacets();
		Iterator it = kvs.keySet().iterator();

		while (it.hasNext()) {
			String key = (String) it.next();
			FacetDefinition fd = (FacetDefinition) kvs.get(key);
			// The lookup uses the facet's own name from its definition, not the map key.
			String error = checkFacet(typeContext, type, fd.getName(), fd.getValue());
			if (error != null) {
				return error;
			}
		}
		
		return IType.NO_ERROR;
	}
		
	/**
	 * Validates one facet definition: unknown names yield type.attribute.unsupported naming the
	 * type and facet, names with a null validator pass, and the rest go to their validator with
	 * the context's locale.
	 */
	private String checkFacet(TypeContext typeContext, TypeDefinition type, String facet, String value) {
		if (!_attrValidatorMap.containsKey(facet)) {
			return Messages.getMessage(typeContext.getLocaleContext().getLocale(), "type.attribute.unsupported", new String[] {type.getName(), facet});
		}
		
		Validator validator = (Validator)_attrValidatorMap.get(facet);
		if (validator == null) return IType.NO_ERROR;
		
		String val = value;
		
		// Facets that allow expressions are evaluated first so the validator sees the result; an
		// evaluation failure is rethrown with the same fault code and the type name prefixed to
		// its fault string.
		if (Facets.isSupportExpression(facet)) {
			try {
				val = typeContext.evalExpression(val);
			} catch (XMLFormException e) {
				throw new XMLFormException(e.getFaultCode(), type.getName() + " " + e.getFaultString());
			}
		}
		
		return validator.checkFacet(this, type, typeContext.getLocaleContext().getLocale(), val);
	}
	
	/**
	 * Parser string value to object value
	 * @param value string representation
	 * @return evp.objValue is null if value is null or empty.
	 */
	public ErrorValuePair parseValue(TypeContext typeContext, TypeFacet typeFacet, String value) {
		// Conversion runs first and its error is returned as is; only a converted value is checked
		// against the facets, and on a facet failure the value is cleared so the pair never holds
		// both a value and an error.
		ErrorValuePair evp = new ErrorValuePair();
		
		// Null or empty input skips conversion and facet checks; the pair comes back as freshly
		// built.
		if (value == null || value.length() == 0) {
			return evp;
		}

		evp = _typeHelper.stringToValue(typeContext.getLocaleContext().getLocale(), this, value);
		
		if (evp.getError() != IType.NO_ERROR) {
			return evp;
		}
		
		String msg = checkStringValue(typeContext, typeFacet, value, evp.getValue());
		
		if (msg != IType.NO_ERROR) {
			evp.setValue(null);
			evp.setError(msg);
			return evp;
		}
		
		return evp;
	}
	
	/**
	 * Validate value
	 * @return null if value is null
	 */
	public String checkValue(TypeContext typeContext, TypeFacet typeFacet, Object value, String strValue) {
		if (value == null) {
			return null;
		}
		
		// No conversion happens here: the caller supplies both the typed value, used by the bound
		// facets, and its text, used by the text facets.
		return checkStringValue(typeContext, typeFacet, strValue, value);
	}
	
	/**
	 * Runs validators in the order of _attrValidators and stops at the first message. Any context
	 * whose source type is QUERY skips all facet checks.
	 */
	private String checkStringValue(TypeContext typeContext, TypeFacet typeFacet, String strValue, Object objValue) {
		if (typeContext.getSourceType() == SourceType.QUERY) {
			return IType.NO_ERROR;
		}
			
		for (int i = 0; i < _attrValidators.length; i++) {
			// Reading the shared table directly gives the same validator _attrValidatorMap holds
			// for each accepted name.
			Validator validator = (Validator)_validators.get(_attrValidators[i]);
			String msg = validator.checkValue(this, typeContext, typeFacet, strValue, objValue);
			if (msg != IType.NO_ERROR) {
				return msg;
			}
		}
		
		return IType.NO_ERROR;
	}
	
	/**
	 * @return null if the facet has no validator or no description
	 */
	public String getFacetDesc(TypeFacet typeFacet, String facet, String value) {
		// Names outside the accepted set, and "required", have no validator and get no
		// description.
		Validator validator = (Validator)_attrValidatorMap.get(facet);
		if (validator == null) {
			return null;
		}

		return validator.getFacetDesc(this, typeFacet, facet, value);
	}
	
	/**
	 * Each facet has three checks: checkFacet validates the facet as defined on a type, checkValue
	 * validates a field value against the facet as set on the field, and getFacetDesc renders its
	 * description.
	 */
	private interface Validator {
		public String checkFacet(ArithmeticHelper arithmeticHelper, 
								TypeDefinition type, 
								Locale local, 
								String value);

		public String checkValue(ArithmeticHelper arithmeticHelper, 
								TypeContext typeContext, 
								TypeFacet typeFacet, 
								String strValue, 
								Object objValue);
		
		public String getFacetDesc(ArithmeticHelper arithmeticHelper, 
								TypeFacet typeFacet, 
								String facet, 
								String value);
	}
	
	static String getErrorMsg(Locale local, String key, String[] values) {
		return Messages.getMessage(local, key, values);
	}
	
	/**
	 * The range message receives type name, facet name, minimum and maximum in that order.
	 */
	static String getRangeErrorMsg(Locale local, String typeName, String attrName, String min, String max) {
		return getErrorMsg(local, "type.attribute.range", new String[]{typeName, attrName, min, max});
	}
	
	/**
	 * The enum message receives type name, facet name and the allowed values text.
	 */
	static String getEnumErrorMsg(Locale local, String typeName, String attrName, String values) {
		return getErrorMsg(local, "type.attribute.enum", new String[]{typeName, attrName, values});
	}
	
	/**
	 * Reads the field's fraction-digits facet as written, without expression evaluation; -1 means
	 * the facet is absent.
	 */
	static int getFractionDigits(TypeFacet typeFacet) {
		String fd = typeFacet.getValue("fraction-digits");
		
		if (fd == null) {
			return -1;
		}
		
		return Integer.parseInt(fd);
	}
	
	/**
	 * Size facets must be whole numbers from 1 to maxSize; with maxSize 255, "0" and "256" fail
	 * and "80" passes.
	 */
	private static String checkSizeAttribute(String attrName, long maxSize, String typeName, Locale local, String value) {
		return checkRangeAttribute(attrName, 1, maxSize, typeName, local, value);
	}
	
	/**
	 * Text that Long.parseLong rejects, including decimals such as "2.5", gets
	 * type.attribute.integer; both bounds are inclusive.
	 */
	private static String checkRangeAttribute(String attrName, long min, long max, String typeName, Locale local, String value) {
		long size = 0;
		
		try {
			size = Long.parseLong(value);
		} catch (Exception e) {
			return Messages.getMessage(local, "type.attribute.integer", new String[]{typeName, attrName});
		}
	
		if (size >= min && size <= max) {
			return IType.NO_ERROR;
		} else {
			return Messages.getMessage(local, "type.attribute.range", new String[]{typeName, attrName, min+"", max+""});
		}
	}
	
	/**
	 * Checks the text's length against the field's facet when set, else maxSize; null or empty
	 * text passes. With limit 4, "12345" yields the msgKey message carrying "4".
	 */
	private static String checkSizeValue(TypeContext typeContext, String msgKey, TypeFacet typeFacet, String attrKey, long maxSize, String value) {
		if (value == null || value.length() == 0) {
			return IType.NO_ERROR;
		}
		long lv = maxSize;
		String fv = getFieldFacetValue(typeContext, typeFacet, attrKey);
		
		if (fv != null) {
			lv = Long.parseLong(fv);
		}
		
		if (value.length() > lv) {
			return Messages.getMessage(typeContext.getLocaleContext().getLocale(), msgKey, new String[]{lv+""});
		}
		
		return IType.NO_ERROR;
	}
	
	/**
	 * Builds a description from the value when non-empty, else from defaultValue, and returns null
	 * when both are missing; value "" with default "20" gives the message with "20".
	 */
	private static String getCommonDesc(Locale local, String msgKey, String facet, String defaultValue, String value) {
		String result = defaultValue;
		
		if (value != null && value.length() > 0) {
			result = value;
		}
		
		if (result != null) {
			return Messages.getMessage(local, msgKey, new String[]{result});
		}
		
		return null;
	}
	
	/**
	 * Returns the bound for a comparison facet: the field's facet converted by the TypeHelper when
	 * set, else typeV as given. A conversion error from the field facet comes back in the pair for
	 * the caller to report.
	 */
	private static ErrorValuePair getFieldValue(TypeContext typeContext, ArithmeticHelper arithmeticHelper, TypeFacet typeFacet, String key, Object typeV) {
		ErrorValuePair evp = new ErrorValuePair();
		evp.setValue(typeV);
		
		String fv = getFieldFacetValue(typeContext, typeFacet, key);
		
		if (fv != null) {
			evp = arithmeticHelper._typeHelper.stringToValue(typeContext.getLocaleContext().getLocale(), arithmeticHelper, fv);
		}
		
		return evp;
	}

	/**
	 * Returns the field's facet as written, or its evaluated result for facets that allow
	 * expressions; null when the facet is unset.
	 */
	private static String getFieldFacetValue(TypeContext typeContext, TypeFacet typeFacet, String key) {
		String fa = typeFacet.getValue(key);

		if (fa == null) {
			return null;
		}

		if (Facets.isSupportExpression(key)) {
			return typeContext.evalExpression(fa);
		}

		return fa;
	}
	
	/**
	 * Tests the text against the field's pattern facet through PatternHelper; null text or an
	 * unset pattern passes.
	 */
	static class PatternValidator implements Validator {
		public String checkValue(ArithmeticHelper arithmeticHelper, TypeContext typeContext, TypeFacet typeFacet, String strValue, Object objValue) {
    		if (strValue == null) {
    			return IType.NO_ERROR;
    		}
    		
			String fv = typeFacet.getValue("pattern");
			
			if (fv == null) {
				return IType.NO_ERROR;
			}

			try {
				// On a mismatch, the facet's description, or else the field.value.pattern text, is
				// returned as the error text. Any exception from matching is turned into its message
				// and does not propagate.
				if (!PatternHelper.isMatch(fv, strValue)) {
					String d = typeFacet.getDesc("pattern");
					return d != null ? d : Messages.getMessage(typeContext.getLocaleContext().getLocale(), "field.value.pattern", new String[]{fv});
				}
				
				return IType.NO_ERROR;
			} catch (Exception e) {
				return e.getLocalizedMessage();
			}
		}
		
		/**
		 * Pattern definitions are accepted as given; none is rejected when the type is defined.
		 */
		public String checkFacet(ArithmeticHelper arithmeticHelper, 
				TypeDefinition type, 
				Locale local, 
				String value) {
			try {
				return IType.NO_ERROR;
			} catch (Exception e) {
				return e.getLocalizedMessage();
			}
		}
		
		/**
		 * Describes the given pattern value without checking it.
		 */
		public String getFacetDesc(ArithmeticHelper arithmeticHelper, TypeFacet typeFacet, String facet, String value) {
			return Messages.getMessage(typeFacet.getLocale(), "field.value.pattern", new String[]{value});
		}
	};
	
	/**
	 * Limits how many digits a value has, ignoring a leading sign and the decimal point.
	 */
	static class TotalDigitsValidator implements Validator {
		
		public String checkFacet(ArithmeticHelper arithmeticHelper, TypeDefinition type, Locale local, String value) {
			// verify total-digits against fraction-digits
			
			FacetDefinition fd = type.getFacets().get("fraction-digits");
			
			// When fraction-digits is also declared it may not exceed total-digits;
			// fraction-digits 4 with total-digits 3 fails. A non-integer in either value reports
			// fraction-digits as not an integer.
			if (fd != null) {
				try {
					long fds = Long.parseLong(fd.getValue());
					long tot = Long.parseLong(value);
					
					if (fds > tot) {
						return Messages.getMessage(local, "type.attribute.range", new String[]{type.getName(), "total-digits", fds+"", arithmeticHelper._totalDigits+""});
					}
				} catch (Exception e) {
					return Messages.getMessage(local, "type.attribute.integer", new String[]{type.getName(), "fraction-digits"});
				}
			}
			
			// The first decimal point is removed before the range check, so "1.0" is checked as 10
			// against 1 to _totalDigits.
			return checkSizeAttribute("total-digits", arithmeticHelper._totalDigits, type.getName(), local, value.replaceFirst("\\.", ""));
		}

		public String checkValue(ArithmeticHelper arithmeticHelper, TypeContext typeContext, TypeFacet typeFacet, String strValue, Object objValue) {
        	if (strValue == null) {
    			return IType.NO_ERROR;
    		}

			// The digit count ignores a leading sign and the first decimal point. For example,
			// "-123.45" counts as "12345", five digits.
			strValue = strValue.replaceFirst("^[-+]", "");
			// First the whole digit count is checked against the field's total-digits facet, or
			// _totalDigits when unset.
			String msg = checkSizeValue(typeContext, "field.value.totaldigits", typeFacet, "total-digits", arithmeticHelper._totalDigits, strValue.replaceFirst("\\.", ""));
			
			if (msg != null) {
				return msg;
			}
			
			// Only the integer part is kept for the second check.
			int dotIdx = strValue.indexOf(".");
			if (dotIdx >= 0) {
				strValue = strValue.substring(0, dotIdx);
			}
			
			// The integer part may use at most total minus fraction-digits places; with
			// total-digits 5 and fraction-digits 2, "1234.5" keeps "1234", four digits over the
			// limit of 3, so the message reports 3. Both facets are read here without expression
			// evaluation.
			int total = arithmeticHelper._totalDigits;
			int fd = getFractionDigits(typeFacet);
			String facet = typeFacet.getValue("total-digits");
			if (facet != null) {
				total = Integer.parseInt(facet);
			}
			
			if (fd >= 0) {
				total -= fd;
			}

			if (strValue.length() > total) {
				msg = Messages.getMessage(typeContext.getLocaleContext().getLocale(), "field.value.totaldigits", new String[]{total+""});
			}
			
			return msg;
		}
		
		/**
		 * Shows total-digits as "(value)" or "(value,fraction)", so 8 with fraction-digits 2 gives
		 * "(8,2)"; that text is never empty, so the _totalDigits default is not shown.
		 */
		public String getFacetDesc(ArithmeticHelper arithmeticHelper, TypeFacet typeFacet, String facet, String value) {
			int fd = getFractionDigits(typeFacet);
			return getCommonDesc(typeFacet.getLocale(), "field.value.totaldigits",
					facet, 
					arithmeticHelper._totalDigits+"", 
					fd >= 0 ? "(" + value + "," + getFractionDigits(typeFacet) + ")" : "(" + value + ")");
		}
	}
	
	/**
	 * Limits how many digits follow the decimal point.
	 */
	static class FractionDigitsValidator implements Validator {

		public String checkFacet(ArithmeticHelper arithmeticHelper,
				TypeDefinition type, Locale local, String value) {
			// fraction-digits may range from 0 up to the type's cap, unlike size facets, which
			// start at 1.
			return checkRangeAttribute("fraction-digits", 0, arithmeticHelper._fractionDigits, type.getName(), local, value);
		}

		public String checkValue(ArithmeticHelper arithmeticHelper, TypeContext typeContext, TypeFacet typeFacet, String strValue, Object objValue) {
        	if (strValue == null) {
    			return IType.NO_ERROR;
    		}
        	
        	// Only text after the first decimal point counts and text without a point passes; for
        	// "3.14159" with fraction-digits 2, the five digits "14159" exceed the limit of 2.
        	int dotIdx = strValue.indexOf(".");
        	
        	if (dotIdx < 0) {
        		return IType.NO_ERROR;
        	}
        	
        	String dotStr = strValue.substring(dotIdx + 1);
        	return checkSizeValue(typeContext, "field.value.fractiondigits", typeFacet, "fraction-digits", arithmeticHelper._fractionDigits, dotStr);
		}
		
		/**
		 * Falls back to _fractionDigits when the value is empty.
		 */
		public String getFacetDesc(ArithmeticHelper arithmeticHelper, TypeFacet typeFacet, String facet, String value) {
			return getCommonDesc(typeFacet.getLocale(), 
					"field.value.fractiondigits", 
					facet, arithmeticHelper._fractionDigits+"", value);
		}
	}
	
	/**
	 * max-inclusive: a value may equal the bound but not exceed it. The bound is the field's facet
	 * when set, else the type's _maxValue.
	 */
	static class MaxInclusiveValidator implements Validator {
		public String checkFacet(ArithmeticHelper arithmeticHelper, TypeDefinition type, Locale local, String value) {
			// Whether the bound text suits the type is decided by the TypeHelper.
			return arithmeticHelper._typeHelper.isValidFacet(local, arithmeticHelper, type.getName(), "max-inclusive", value);
		}
		
		public String checkValue(ArithmeticHelper arithmeticHelper, TypeContext typeContext, TypeFacet typeFacet, String strValue, Object objValue) {
			// Bound checks need the converted value; without one they pass.
			if (objValue == null) {
				return IType.NO_ERROR;
			}
			
			ErrorValuePair evp = getFieldValue(typeContext, arithmeticHelper, typeFacet, "max-inclusive", arithmeticHelper._maxValue);
    		
    		if (evp.getError() != IType.NO_ERROR) {
    			return evp.getError();
    		}
    		
    		Comparable comp = (Comparable)evp.getValue();
    		
    		// No field facet and no type maximum means there is no bound.
    		if (comp == null) {
    			return IType.NO_ERROR;
    		}
    		
    		Comparable compValue = (Comparable)objValue;
    		// The message key ends with the TypeHelper's suffix, and the bound's toString is shown
    		// to the user.
    		if (compValue.compareTo(comp) > 0) {
    			return Messages.getMessage(typeContext.getLocaleContext().getLocale(), "field.value.maxinclusive" + arithmeticHelper._typeHelper.getMessageKeySuffix(), new String[]{comp.toString()});
    		}

		    return IType.NO_ERROR;
		}
		
		/**
		 * Describes the given bound, or _maxValue when the value is empty.
		 */
		public String getFacetDesc(ArithmeticHelper arithmeticHelper, TypeFacet typeFacet, String facet, String value) {
			return getCommonDesc(typeFacet.getLocale(), 
					"field.value.maxinclusive" + arithmeticHelper._typeHelper.getMessageKeySuffix(), 
					facet, arithmeticHelper._maxValue+"", value);
		}

	}
	
	/**
	 * Mirror of the max-inclusive check: values below the bound fail, equal values pass, and the
	 * default bound is _minValue.
	 */
	static class MinInclusiveValidator implements Validator {
		public String checkFacet(ArithmeticHelper arithmeticHelper, TypeDefinition type, Locale local, String value) {
			return arithmeticHelper._typeHelper.isValidFacet(local, arithmeticHelper, type.getName(), "min-inclusive", value);
		}
		
		public String checkValue(ArithmeticHelper arithmeticHelper, TypeContext typeContext, TypeFacet typeFacet, String strValue, Object objValue) {
			if (objValue == null) {
				return IType.NO_ERROR;
			}
			
			ErrorValuePair evp = getFieldValue(typeContext, arithmeticHelper, typeFacet, "min-inclusive", arithmeticHelper._minValue);
    		
    		if (evp.getError() != IType.NO_ERROR) {
    			return evp.getError();
    		}
    		
    		Comparable comp = (Comparable)evp.getValue();
    		
    		if (comp == null) {
    			return IType.NO_ERROR;
    		}
    		
    		Comparable compValue = (Comparable)objValue;
    		if (compValue.compareTo(comp) < 0) {
    			return Messages.getMessage(typeContext.getLocaleContext().getLocale(), "field.value.mininclusive" + arithmeticHelper._typeHelper.getMessageKeySuffix(), new String[]{comp.toString()});
    		}

		    return IType.NO_ERROR;
		}
		
		public String getFacetDesc(ArithmeticHelper arithmeticHelper, TypeFacet typeFacet, String facet, String value) {
			return getCommonDesc(typeFacet.getLocale(), 
					"field.value.mininclusive" + arithmeticHelper._typeHelper.getMessageKeySuffix(), 
					facet, arithmeticHelper._minValue+"", value);
		}

	}
	
	/**
	 * max-exclusive: the value must be strictly below the bound.
	 */
	static class MaxExclusiveValidator implements Validator {
		public String checkFacet(ArithmeticHelper arithmeticHelper, TypeDefinition type, Locale local, String value) {
			return arithmeticHelper._typeHelper.isValidFacet(local, arithmeticHelper, type.getName(), "max-exclusive", value);
		}
		
		public String checkValue(ArithmeticHelper arithmeticHelper, TypeContext typeContext, TypeFacet typeFacet, String strValue, Object objValue) {
			if (objValue == null) {
				return IType.NO_ERROR;
			}
			
			// There is no type-wide default, so without a field facet nothing is checked.
			ErrorValuePair evp = getFieldValue(typeContext, arithmeticHelper, typeFacet, "max-exclusive", null);
    		
    		if (evp.getError() != IType.NO_ERROR) {
    			return evp.getError();
    		}
    		
    		Comparable comp = (Comparable)evp.getValue();
    		
    		if (comp == null) {
    			return IType.NO_ERROR;
    		}
    		
    		Comparable compValue = (Comparable)objValue;
    		// Equality fails here; bound 10 rejects 10 and accepts 9.
    		if (compValue.compareTo(comp) >= 0) {
    			return Messages.getMessage(typeContext.getLocaleContext().getLocale(), "field.value.maxexclusive" + arithmeticHelper._typeHelper.getMessageKeySuffix(), new String[]{comp.toString()});
    		}

		    return IType.NO_ERROR;
		}
		
		/**
		 * The description falls back to the type's _maxValue when the value is empty.
		 */
		public String getFacetDesc(ArithmeticHelper arithmeticHelper, TypeFacet typeFacet, String facet, String value) {
			return getCommonDesc(typeFacet.getLocale(), 
					"field.value.maxexclusive" + arithmeticHelper._typeHelper.getMessageKeySuffix(), 
					facet, arithmeticHelper._maxValue+"", value);
		}

	}
	
	/**
	 * min-exclusive: the value must be strictly above the field's bound, so bound 0 rejects 0 and
	 * accepts 1; without a field facet nothing is checked.
	 */
	static class MinExclusiveValidator implements Validator {
		public String checkFacet(ArithmeticHelper arithmeticHelper, TypeDefinition type, Locale local, String value) {
			return arithmeticHelper._typeHelper.isValidFacet(local, arithmeticHelper, type.getName(), "min-exclusive", value);
		}
		
		public String checkValue(ArithmeticHelper arithmeticHelper, TypeContext typeContext, TypeFacet typeFacet, String strValue, Object objValue) {
			if (objValue == null) {
				return IType.NO_ERROR;
			}
			
			ErrorValuePair evp = getFieldValue(typeContext, arithmeticHelper, typeFacet, "min-exclusive", null);
    		
    		if (evp.getError() != IType.NO_ERROR) {
    			return evp.getError();
    		}
    		
    		Comparable comp = (Comparable)evp.getValue();
    		
    		if (comp == null) {
    			return IType.NO_ERROR;
    		}
    		
    		Comparable compValue = (Comparable)objValue;
    		if (compValue.compareTo(comp) <= 0) {
    			return Messages.getMessage(typeContext.getLocaleContext().getLocale(), "field.value.minexclusive" + arithmeticHelper._typeHelper.getMessageKeySuffix(), new String[]{comp.toString()});
    		}

		    return IType.NO_ERROR;
		}
		
		public String getFacetDesc(ArithmeticHelper arithmeticHelper, TypeFacet typeFacet, String facet, String value) {
			return getCommonDesc(typeFacet.getLocale(), 
					"field.value.minexclusive" + arithmeticHelper._typeHelper.getMessageKeySuffix(), 
					facet, arithmeticHelper._minValue+"", value);
		}

	}
	
	/**
	 * length requires the text to have exactly the field's length; definitions must lie from 1 to
	 * _maxLength.
	 */
	static class LengthValidator implements Validator {
		public String checkFacet(ArithmeticHelper arithmeticHelper, TypeDefinition type, Locale local, String value) {
			return checkSizeAttribute("length", arithmeticHelper._maxLength, type.getName(), local, value);
		}
		
		public String checkValue(ArithmeticHelper arithmeticHelper, TypeContext typeContext, TypeFacet typeFacet, String strValue, Object objValue) {
			if (strValue == null) {
				return IType.NO_ERROR;
			}
			
			String fv = getFieldFacetValue(typeContext, typeFacet, "length");
			if (fv == null) {
				return IType.NO_ERROR;
			}
			
			long lv = Long.parseLong(fv);
			// The match is exact in both directions: with length 5, "1234" and "123456" both fail.
			if (lv != strValue.length()) {
				return Messages.getMessage(typeContext.getLocaleContext().getLocale(), "field.value.length", new String[]{lv+""});
			}
			
			return IType.NO_ERROR;
		}
		
		public String getFacetDesc(ArithmeticHelper arithmeticHelper, TypeFacet typeFacet, String facet, String value) {
			return getCommonDesc(typeFacet.getLocale(), "field.value.length", facet, arithmeticHelper._maxLength+"", value);
		}
	}
	
	/**
	 * min-length has no type-wide default and is checked only when the field sets it.
	 */
	static class MinLengthValidator implements Validator {
		public String checkFacet(ArithmeticHelper arithmeticHelper, TypeDefinition type, Locale local, String value) {
			return checkSizeAttribute("min-length", arithmeticHelper._maxLength, type.getName(), local, value);
		}
		
		public String checkValue(ArithmeticHelper arithmeticHelper, TypeContext typeContext, TypeFacet typeFacet, String strValue, Object objValue) {
			if (strValue == null) {
				return IType.NO_ERROR;
			}
			
			String fv = getFieldFacetValue(typeContext, typeFacet, "min-length");
			if (fv == null) {
				return IType.NO_ERROR;
			}
			long lv = Long.parseLong(fv);
			if (strValue.length() < lv) {
				return Messages.getMessage(typeContext.getLocaleContext().getLocale(), "field.value.minlength", new String[]{lv+""});
			}
			
			return IType.NO_ERROR;
		}
		
		public String getFacetDesc(ArithmeticHelper arithmeticHelper, TypeFacet typeFacet, String facet, String value) {
			// With no default, an empty value yields no description.
			return getCommonDesc(typeFacet.getLocale(), "field.value.minlength", facet, null, value);
		}
	}
	
	/**
	 * max-length is capped at _maxLength in definitions and on values.
	 */
	static class MaxLengthValidator implements Validator {
		public String checkFacet(ArithmeticHelper arithmeticHelper, TypeDefinition type, Locale local, String value) {
			return checkSizeAttribute("max-length", arithmeticHelper._maxLength, type.getName(), local, value);
		}
		
		public String checkValue(ArithmeticHelper arithmeticHelper, TypeContext typeContext, TypeFacet typeFacet, String strValue, Object objValue) {
        	if (strValue == null) {
    			return IType.NO_ERROR;
    		}
        	
			// The type's _maxLength applies even when the field sets no max-length facet.
			long lv = arithmeticHelper._maxLength;
			String fv = getFieldFacetValue(typeContext, typeFacet, "max-length");
			
			if (fv != null) {
				lv = Long.parseLong(fv);
			}
			
			if (strValue.length() > lv) {
				return Messages.getMessage(typeContext.getLocaleContext().getLocale(), "field.value.maxlength", new String[]{lv+""});
			}
			
			return IType.NO_ERROR;
		}
		
		public String getFacetDesc(ArithmeticHelper arithmeticHelper, TypeFacet typeFacet, String facet, String value) {
			return getCommonDesc(typeFacet.getLocale(), "field.value.maxlength", facet, arithmeticHelper._maxLength+"", value);
		}
	}
	
	/**
	 * Restricts a value to a comma-separated list of allowed texts.
	 */
	static class EnumsValidator implements Validator {
		public String checkFacet(ArithmeticHelper arithmeticHelper, TypeDefinition type, Locale local, String value) {
			if (value == null) {
				return IType.NO_ERROR;
			}
			
			// Each comma-separated entry must be a valid value for the type; the first invalid
			// entry's message is returned.
			String[] enums = value.split(",");
			
			for (int i = 0; i < enums.length; i++) {
				String msg = arithmeticHelper._typeHelper.isValidFacet(local, arithmeticHelper, type.getName(), "enums", enums[i]);
				if (msg != null) {
					return msg; 
				}
			}
			
			return IType.NO_ERROR;
		}
		
		public String checkValue(ArithmeticHelper arithmeticHelper, TypeContext typeContext, TypeFacet typeFacet, String strValue, Object objValue) {
			if (strValue == null) {
				return IType.NO_ERROR;
			}
			String fv = getFieldFacetValue(typeContext, typeFacet, "enums");
			if (fv == null) {
				return IType.NO_ERROR;
			}
			// Entries are compared by exact, case-sensitive text without trimming, so with enums
			// "a, b" the input "b" fails because the second entry is " b".
			String[] enums = fv.split(",");
			
			for (int i = 0; i < enums.length; i++) {
				if (strValue.equals(enums[i])) {
					return IType.NO_ERROR;
				}
			}
			
			// The message lists the facet value as written.
			return Messages.getMessage(typeContext.getLocaleContext().getLocale(), "field.value.enum", new String[]{fv});
		}
		
		/**
		 * Describes the given list as written, without checking it.
		 */
		public String getFacetDesc(ArithmeticHelper arithmeticHelper, TypeFacet typeFacet, String facet, String value) {
			return Messages.getMessage(typeFacet.getLocale(), "field.value.enum", new String[]{value});
		}
	}
}
