/*
 * A HashMap used as MessageParameters: getParameter gives the value's toString, or null when the
 * key is absent or maps to null.
 */
package net.sf.ixririo.util;

import java.util.HashMap;

public class MapMessageParameters extends HashMap implements MessageParameters {

    public String getParameter(String key) {
        Object v = get(key);
        return (v == null ? null : v.toString());
    }

    protected String objectToString(Object v) {
        return (v == null ? null : v.toString());
    }


}
