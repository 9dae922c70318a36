/*
 * Applies the same guard to maps: mutating calls and the key, value and entry views consult the
 * Modifiability at call time and go either to the backing map or to an unmodifiable view of it.
 * get, containsKey, containsValue and size read the backing map directly.
 */
package net.sf.ixririo.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ModifiabilityMap<K, V> implements Map<K, V> {

    private Map<K, V> m;
    /**
     * Unmodifiable view over m; its views reject removal and Entry.setValue.
     */
    private Map<K, V> u;
    private Modifiability modifiability;

    public ModifiabilityMap(Modifiability modifi) {
        this(modifi, new HashMap());
    }

    public ModifiabilityMap(Modifiability modifi, int initialCapacity) {
        this(modifi, new HashMap(initialCapacity));
    }

    public ModifiabilityMap(Modifiability modifi, Map<K, V> map) {
        modifiability = modifi;
        m = map;
        u = Collections.unmodifiableMap(map);
    }

    public Modifiability getModifiability() {
        return modifiability;
    }

    public void setModifiability(Modifiability modifiability) {
        this.modifiability = modifiability;
    }

    public int size() {
        return m.size();
    }

    public boolean isEmpty() {
        return m.isEmpty();
    }

    public boolean containsKey(Object key) {
        return m.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return m.containsValue(value);
    }

    public V get(Object key) {
        return m.get(key);
    }

    public V put(K key, V value) {
        return isModifiable() ? m.put(key, value) : u.put(key, value);
    }

    public V remove(Object key) {
        return isModifiable() ? m.remove(key) : u.remove(key);
    }

    public void putAll(Map<? extends K, ? extends V> map) {
        if (isModifiable()) {
            m.putAll(map);
        } else {
            // Throws UnsupportedOperationException when not modifiable, even for an empty argument
            // map.
            u.putAll(map);
        }

    }

    public void clear() {
        if (isModifiable()) {
            m.clear();
        } else {
            u.clear();
        }
    }

    public Set<K> keySet() {
        // Views from m are backed by it, so removing through one taken while modifiable changes
        // the map even if the state later turns off.
        return isModifiable() ? m.keySet() : u.keySet();
    }

    public Collection<V> values() {
        return isModifiable() ? m.values() : u.values();

    }

    public Set<Map.Entry<K, V>> entrySet() {
        return isModifiable() ? m.entrySet() : u.entrySet();

    }

    public int hashCode() {
        return m.hashCode();
    }

    public boolean equals(Object obj) {
        // Only another ModifiabilityMap can be equal; m.equals then compares entries as Map.equals
        // defines.
        if (obj != null && obj instanceof ModifiabilityMap) {
            return m.equals(obj);
        }
        return false;
    }

    public String toString() {
        return m.toString();
    }

    /**
     * A null Modifiability counts as modifiable.
     */
    private boolean isModifiable() {
        if (modifiability == null) {
            return true;
        }
        return modifiability.isModifiable();
    }

}
