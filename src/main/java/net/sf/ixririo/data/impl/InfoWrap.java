/*
 * Pairs an object with a settable info value; equality and hashing use the wrapped object's
 * identity, so two equal but distinct objects give unequal wrappers.
 */
package net.sf.ixririo.data.impl;

public class InfoWrap {
    
    private Object _obj;
    private Object _info;
        
    InfoWrap(Object obj) {
        _obj = obj;
    }
    
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof InfoWrap)) return false;
        InfoWrap other = (InfoWrap)obj;
        return _obj == other._obj;
    }

    public int hashCode() {
        return System.identityHashCode(_obj);
    }

    public Object getInfo() {
        return _info;
    }
    
    public void setInfo(Object info) {
        _info = info;
    }
}
