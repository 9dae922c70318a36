/*
 * Key and value are set only by the constructor, with no setters, so the shallow Object.clone
 * gives an equal pair sharing both strings.
 */
package net.sf.ixririo.util;

/**
 * One (name, text) pair.
 */
public class KeyValuePair implements Cloneable {

    private String key;

    private String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Can't arise as the class implements Cloneable; rethrowing unchecked spares clone a
            // throws clause.
            throw new IllegalStateException(e);
        }
    }
}
