package net.sf.ixririo.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A List that wraps a backing list and, on each mutating or iterating call, asks its Modifiability
 * whether changes are allowed, routing the call to the backing list or to an unmodifiable view of
 * it. When changes are not allowed, mutators fail with the view's UnsupportedOperationException,
 * while pure reads such as size, get, contains and indexOf always use the backing list. The answer
 * is read at call time, so the same list can switch between states.
 */
public class ModifiabilityList<E> implements List<E> {

    /**
     * The backing list, kept by reference, so outside changes to it show here.
     */
    private List<E> l;
    /**
     * Unmodifiable view over l; it reflects l's contents and throws on any change.
     */
    private List<E> u;
    private Modifiability modifiability;

    public ModifiabilityList(Modifiability modifi) {
        this(modifi, new ArrayList());
    }

    public ModifiabilityList(Modifiability modifi, int initialCapacity) {
        this(modifi, new ArrayList(initialCapacity));
    }

    public ModifiabilityList(Modifiability modifi, List list) {
        modifiability = modifi;
        l = list;
        u = Collections.unmodifiableList(list);
    }

    public Modifiability getModifiability() {
        return modifiability;
    }

    public void setModifiability(Modifiability modifiability) {
        this.modifiability = modifiability;
    }

    public int size() {
        return l.size();
    }

    public boolean isEmpty() {
        return l.isEmpty();
    }

    public boolean contains(Object o) {
        return l.contains(o);
    }

    public Iterator<E> iterator() {
        // The choice is made when the iterator is created, so an iterator taken while modifiable
        // can still remove elements after the state turns off; listIterator and subList behave the
        // same way.
        return isModifiable() ? l.iterator() : u.iterator();
    }

    public Object[] toArray() {
        return isModifiable() ? l.toArray() : u.toArray();
    }

    public <T> T[] toArray(T[] a) {
        return isModifiable() ? l.toArray(a) : u.toArray(a);
    }

    public boolean add(E e) {
        // When not modifiable, the view's add throws UnsupportedOperationException instead of
        // returning false.
        return isModifiable() ? l.add(e) : u.add(e);
    }

    public boolean remove(Object o) {
        return isModifiable() ? l.remove(o) : u.remove(o);
    }

    public boolean containsAll(Collection<?> c) {
        return l.containsAll(c);
    }

    public boolean addAll(Collection<? extends E> c) {
        return isModifiable() ? l.addAll(c) : u.addAll(c);
    }

    public boolean addAll(int index, Collection<? extends E> c) {
        return isModifiable() ? l.addAll(index, c) : u.addAll(index, c);
    }

    public boolean removeAll(Collection<?> c) {
        return isModifiable() ? l.removeAll(c) : u.removeAll(c);
    }

    public boolean retainAll(Collection<?> c) {
        return isModifiable() ? l.retainAll(c) : u.retainAll(c);
    }

    public void clear() {
        if (isModifiable()) {
            l.clear();
        } else {
            u.clear();
        }
    }

    public E get(int index) {
        return l.get(index);
    }

    public E set(int index, E element) {
        return isModifiable() ? l.set(index, element) : u.set(index, element);
    }

    public void add(int index, E element) {
        if (isModifiable()) {
            l.add(index, element);
        } else {
            u.add(index, element);
        }
    }

    public E remove(int index) {
        return isModifiable() ? l.remove(index) : u.remove(index);
    }

    public int indexOf(Object o) {
        return l.indexOf(o);
    }

    public int lastIndexOf(Object o) {
        return l.lastIndexOf(o);
    }

    public ListIterator<E> listIterator() {
        return isModifiable() ? l.listIterator() : u.listIterator();
    }

    public ListIterator<E> listIterator(int index) {
        return isModifiable() ? l.listIterator(index) : u.listIterator(index);
    }

    public List<E> subList(int fromIndex, int toIndex) {
        return isModifiable() ? l.subList(fromIndex, toIndex) : u.subList(
                fromIndex, toIndex);
    }

    public int hashCode() {
        return l.hashCode();
    }

    public boolean equals(Object obj) {
        // Equal only to another ModifiabilityList holding equal elements in the same order, as
        // l.equals compares; a plain List with the same elements is not equal.
        if (obj != null && obj instanceof ModifiabilityList) {
            return l.equals(obj);
        }
        return false;
    }

    public String toString() {
        return l.toString();
    }

    /**
     * A null Modifiability means no restriction, so the list behaves as an ordinary mutable list.
     */
    private boolean isModifiable() {
        if (modifiability == null) {
            return true;
        }
        return modifiability.isModifiable();
    }
}
