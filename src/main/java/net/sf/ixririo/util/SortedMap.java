/*
 * Map that keeps its entries in a HashMap and serves entrySet, keySet and values in comparator
 * order. Reads through get, containsKey and size go straight to the HashMap, while each mutator
 * clears _valid. The three view methods call reSort, which refills a TreeSet of entries and then
 * derives the key set and value list from it.
 */
package net.sf.ixririo.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SortedMap implements Map {
    
    private Map _map = new HashMap();
    
    /**
     * Orders entries by key, so keys must be mutually Comparable; a non-comparable key throws
     * ClassCastException during reSort.
     */
    private static Comparator<Map.Entry> _defComp = new Comparator<Map.Entry>(){

        public int compare(Map.Entry e0, Map.Entry e1) {
            return ((Comparable)e0.getKey()).compareTo(e1.getKey());
        }
        
    };
    
    /**
     * Reads the _comparator field at compare time, letting both constructors share one TreeSet
     * setup whatever comparator they choose.
     */
    private Comparator _entryComp = new Comparator(){

        public int compare(Object arg0, Object arg1) {         
            return _comparator.compare((Map.Entry)arg0, (Map.Entry)arg1);
        }
        
    };
    
    Comparator _comparator;
    Set _entrys;
    Set _keys;
    List _values;
    
    boolean _valid = false;
    
    public SortedMap() {
        _comparator = _defComp;
        _entrys = new TreeSet(_entryComp);
        _keys = new LinkedHashSet();
        _values = new ArrayList();
    }
    
    /**
     * The comparator receives Map.Entry objects rather than keys, so it can order by value as well
     * as key.
     */
    public SortedMap(Comparator comparator) {
        _comparator = comparator;
        _entrys = new TreeSet(_entryComp);
        _keys = new LinkedHashSet();
        _values = new ArrayList();
    }
    
    /**
     * The views are only marked stale here; they are refilled on the next view call.
     */
    public void clear() {
        _map.clear();
        _valid = false;
    }

    public boolean containsKey(Object key) {
        return _map.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return _map.containsValue(value);
    }

    /**
     * The TreeSet returned is shared and refilled in place, so adding to or removing from it does
     * not change the backing map.
     */
    public Set entrySet() {
        reSort();
        return _entrys;
    }

    public Object get(Object key) {
        return _map.get(key);
    }

    public boolean isEmpty() {
        return _map.isEmpty();
    }

    public Set keySet() {
        reSort();
        return _keys;
    }

    public Object put(Object key, Object value) {
        _valid = false;
        return _map.put(key, value);
    }

    public void putAll(Map m) {
        _valid = false;
        _map.putAll(m);
    }

    public Object remove(Object key) {
        _valid = false;
        return _map.remove(key);
    }

    public int size() {
        return _map.size();
    }

    public Collection values() {
        reSort();
        return _values;
    }

    private void reSort() {
        if (_valid) return;
        
        _entrys.clear();
        // Entries the comparator rates equal collapse to one, since TreeSet drops duplicates.
        _entrys.addAll(_map.entrySet());
        
        _keys.clear();
        for (Iterator it = _entrys.iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            _keys.add(e.getKey());
        }
        // Any keys dropped above are appended at the end here, so keySet can hold more items than
        // values. Example: with keys a and b plus a comparator that rates every pair equal,
        // _entrys holds a single entry, _keys ends up with both keys, and _values holds one value.
        _keys.addAll(_map.keySet());
        
        _values.clear();
        for (Iterator it = _entrys.iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            _values.add(e.getValue());
        }
    }
}
