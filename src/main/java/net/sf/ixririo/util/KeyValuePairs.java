/*
 * Keeps KeyValuePair objects in a HashMap keyed by each pair's own key, so putting a pair whose
 * key is already present replaces the earlier one. clone builds a new map of cloned pairs, so the
 * copy can change without touching the original.
 */
package net.sf.ixririo.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class KeyValuePairs implements Cloneable {

    private Map texts = new HashMap(5);

    public void put(KeyValuePair kv) {
        texts.put(kv.getKey(), kv);
    }

    public void putAll(KeyValuePairs texts) {
        // Copies references, so both collections then share the same KeyValuePair objects.
        this.texts.putAll(texts.texts);
    }

    public int size() {
        return texts.size();
    }

    public KeyValuePair get(String key) {
        if (!texts.containsKey(key)) {
            return null;
        }
        return (KeyValuePair) texts.get(key);
    }

    public void clear() {
        texts.clear();
    }

    public boolean contains(String key) {
        return texts.containsKey(key);
    }

    public KeyValuePair remove(String key) {
        KeyValuePair text = get(key);
        texts.remove(key);
        return text;
    }

    /**
     * Returns the map's live key view; removing a key through it removes the pair here.
     */
    public Set getKeys() {
        return texts.keySet();
    }

    @Override
    public Object clone() {
        try {
            KeyValuePairs cloneObj = (KeyValuePairs) super.clone();
            // A fresh map is needed because super.clone copies only the field; without it both
            // objects would share one map.
            cloneObj.texts = new HashMap();
            Iterator kvIt = texts.values().iterator();
            while (kvIt.hasNext()) {
                KeyValuePair kv = (KeyValuePair) ((KeyValuePair) kvIt.next())
                        .clone();
                cloneObj.texts.put(kv.getKey(), kv);
            }
            return cloneObj;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
