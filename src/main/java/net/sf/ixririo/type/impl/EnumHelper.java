/*
 * Checks strings against a map of allowed keys and turns an accepted key into its mapped object.
 * isValidValue tests membership and, on failure, lists every key via getStr; stringToValue runs
 * that check before the lookup, and isValidFacet applies the same test to facet values.
 */
package net.sf.ixririo.type.impl;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.sf.ixririo.type.IType;
import net.sf.ixririo.util.ErrorValuePair;
import net.sf.ixririo.util.MessageUtil;

public class EnumHelper implements TypeHelper {
    /**
     * Keys are the accepted strings; values are what each key converts to.
     */
    Map _values;

    public EnumHelper(Map values) {
        _values = values;
    }

    public Object valueOf(String source) {
        return _values.get(source);
    }

    public String isValidFacet(Locale local, ArithmeticHelper arith, String typeName, String facet, String value) {
        if (_values.containsKey(value)) {
            return IType.NO_ERROR;
        }
        return ArithmeticHelper.getEnumErrorMsg(local, typeName, facet, getStr());
    }

    public String isValidValue(Locale local, ArithmeticHelper arith, String source) {
        if (!_values.containsKey(source)) {
            return MessageUtil.getMessage(local, IType.class, "field.value.enum", new String[] {getStr()});
        }
        return IType.NO_ERROR;
    }

    public ErrorValuePair stringToValue(Locale local, ArithmeticHelper arith, String source) {
        String err = isValidValue(local, arith, source);
        // The lookup runs only after the key check, so an unknown key yields an error pair rather
        // than a null value.
        return err != IType.NO_ERROR ? TypeHelper.createError(err) : TypeHelper.createValue(valueOf(source));
    }

    // Comma-separated list of the allowed enum keys
    protected String getStr() {
        StringBuffer sb = new StringBuffer();
        Iterator it = _values.keySet().iterator();
        boolean first = true;
        // Keys "a" and "b" give "a,b"; order follows the map's key iteration, and an empty map
        // gives "".
        while (it.hasNext()) {
            if (!first) {
                sb.append(",");
            }
            sb.append(it.next());
            first = false;
        }
        return sb.toString();
    }

    public String getMessageKeySuffix() {
        return "";
    }
}
