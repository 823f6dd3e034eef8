/*
 * Subclasses LinkedBlockingQueue so that each overridden queue method can be replaced at run time
 * by a Clojure function held in a persistent map keyed by method name. Every override looks up its
 * name in that map and, when a function is found, calls it with this queue as the first argument
 * followed by the method's own arguments; otherwise it falls through to the inherited
 * LinkedBlockingQueue behaviour. Overloads share one key, so a single function must accept every
 * arity its name is called with. The map must be installed through the init method before the
 * update method is used.
 */
package org.micromanager.acq_engine.proxy$java.util.concurrent;

import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.Numbers;
import clojure.lang.RT;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class LinkedBlockingQueue$0
    extends LinkedBlockingQueue
    implements IProxy {

    /**
     * Method-name-to-function table read by every override; volatile so a table swapped in by one
     * thread is seen by calls on others.
     */
    private volatile IPersistentMap fnMap;

    public LinkedBlockingQueue$0(int capacity) {
        super(capacity);
    }

    public LinkedBlockingQueue$0() {
        super();
    }

    public LinkedBlockingQueue$0(Collection collection) {
        super(collection);
    }

    /**
     * Replaces the whole table; any method whose name is absent goes back to the inherited
     * implementation.
     */
    public void __initClojureFnMappings(IPersistentMap m) {
        fnMap = m;
    }

    public void __updateClojureFnMappings(IPersistentMap m) {
        // cons merges the entries of m into the current table, so a key in m overrides the
        // existing one and other keys are kept. It dereferences fnMap, so calling this before the
        // init method throws NullPointerException.
        fnMap = (IPersistentMap) fnMap.cons(m);
    }

    public IPersistentMap __getClojureFnMappings() {
        return fnMap;
    }

    public Iterator iterator() {
        // The name string is the lookup key; a function stored under it receives this queue as its
        // only argument and must return an Iterator or the cast fails.
        Object f = RT.get(fnMap, "iterator");
        return (f != null) ? (Iterator) ((IFn) f).invoke(this)
            : super.iterator();
    }

    public boolean addAll(Collection collection) {
        Object f = RT.get(fnMap, "addAll");
        // Boolean-returning overrides cast the function's result to Boolean, so the function must
        // return a Boolean; a null result makes booleanValue throw.
        return (f != null) ? ((Boolean) ((IFn) f).invoke(this, collection)).booleanValue() : super.addAll(collection);
    }

    public boolean add(Object item) {
        Object f = RT.get(fnMap, "add");
        return (f != null) ? ((Boolean) ((IFn) f).invoke(this, item)).booleanValue() : super.add(item);
    }

    public boolean containsAll(Collection collection) {
        Object f = RT.get(fnMap, "containsAll");
        return (f != null) ? ((Boolean) ((IFn) f).invoke(this, collection)).booleanValue() : super.containsAll(collection);
    }

    public boolean remove(Object item) {
        Object f = RT.get(fnMap, "remove");
        return (f != null) ? ((Boolean) ((IFn) f).invoke(this, item)).booleanValue() : super.remove(item);
    }

    public int drainTo(Collection collection) {
        // Shares the "drainTo" key with the two-argument overload, so that function is called with
        // two arguments here and three there.
        Object f = RT.get(fnMap, "drainTo");
        return (f != null) ? ((Number) ((IFn) f).invoke(this,
                                                         collection)).intValue()
            : super.drainTo(collection);
    }

    public int size() {
        Object f = RT.get(fnMap, "size");
        return (f != null) ? ((Number) ((IFn) f).invoke(this)).intValue()
            : super.size();
    }

    public int drainTo(Collection collection, int maxElements) {
        Object f = RT.get(fnMap, "drainTo");
        return (f != null) ? ((Number) ((IFn) f).invoke(this, collection,
                                                         Numbers.num(maxElements))).intValue() : super.drainTo(collection, maxElements);
    }

    public void clear() {
        Object f = RT.get(fnMap, "clear");
        if(f != null)
            ((IFn) f).invoke(this);
        else
            super.clear();
    }

    public Object peek() {
        Object f = RT.get(fnMap, "peek");
        return (f != null) ? ((IFn) f).invoke(this) : super.peek();
    }

    public Object element() {
        Object f = RT.get(fnMap, "element");
        return (f != null) ? ((IFn) f).invoke(this) : super.element();
    }

    public Object poll(long timeout, TimeUnit unit) {
        // The try and rethrow let checked exceptions such as InterruptedException, thrown by the
        // inherited method or the function, escape a method that declares none.
        try {
            Object f = RT.get(fnMap, "poll");
            // Shares the "poll" key with the no-argument poll, so the function is called with
            // either one or three arguments; the timeout arrives boxed.
            return (f != null) ? ((IFn) f).invoke(this, Numbers.num(timeout), unit) : super.poll(timeout, unit);
        } catch(Throwable t) {
            throw rethrow(t);
        }
    }

    public Object clone() {
        try {
            Object f = RT.get(fnMap, "clone");
            return (f != null) ? ((IFn) f).invoke(this) : super.clone();
        } catch(Throwable t) {
            throw rethrow(t);
        }
    }

    public String toString() {
        Object f = RT.get(fnMap, "toString");
        // The cast applies to both branches, so a function returning a non-String fails with
        // ClassCastException.
        return (String) ((f != null) ? ((IFn) f).invoke(this) : super.toString());
    }

    public Object poll() {
        Object f = RT.get(fnMap, "poll");
        return (f != null) ? ((IFn) f).invoke(this) : super.poll();
    }

    public void put(Object item) {
        try {
            Object f = RT.get(fnMap, "put");
            if(f != null)
                ((IFn) f).invoke(this, item);
            else
                super.put(item);
        } catch(Throwable t) {
            throw rethrow(t);
        }
    }

    public int remainingCapacity() {
        Object f = RT.get(fnMap, "remainingCapacity");
        return (f != null) ? ((Number) ((IFn) f).invoke(this)).intValue()
            : super.remainingCapacity();
    }

    public boolean isEmpty() {
        Object f = RT.get(fnMap, "isEmpty");
        return (f != null) ? ((Boolean) ((IFn) f).invoke(this)).booleanValue() : super.isEmpty();
    }

    public Object[] toArray() {
        Object f = RT.get(fnMap, "toArray");
        return (Object[]) ((f != null) ? ((IFn) f).invoke(this) : super.toArray());
    }

    public Object remove() {
        // Same "remove" key as remove(Object): one argument here, two there, and this form returns
        // the element while the other returns a Boolean.
        Object f = RT.get(fnMap, "remove");
        return (f != null) ? ((IFn) f).invoke(this) : super.remove();
    }

    public boolean offer(Object item, long timeout, TimeUnit unit) {
        try {
            Object f = RT.get(fnMap, "offer");
            // Shares the "offer" key with the one-argument offer, so the function sees two or four
            // arguments depending on the overload.
            return (f != null) ? ((Boolean) ((IFn) f).invoke(this, item, Numbers.num(timeout), unit)).booleanValue() : super.offer(item, timeout, unit);
        } catch(Throwable t) {
            throw rethrow(t);
        }
    }

    public Object take() {
        try {
            Object f = RT.get(fnMap, "take");
            return (f != null) ? ((IFn) f).invoke(this) : super.take();
        } catch(Throwable t) {
            throw rethrow(t);
        }
    }

    public boolean offer(Object item) {
        Object f = RT.get(fnMap, "offer");
        return (f != null) ? ((Boolean) ((IFn) f).invoke(this, item)).booleanValue() : super.offer(item);
    }

    public boolean retainAll(Collection collection) {
        Object f = RT.get(fnMap, "retainAll");
        return (f != null) ? ((Boolean) ((IFn) f).invoke(this, collection)).booleanValue() : super.retainAll(collection);
    }

    public Object[] toArray(Object[] array) {
        Object f = RT.get(fnMap, "toArray");
        return (Object[]) ((f != null) ? ((IFn) f).invoke(this, array) : super.toArray(array));
    }

    public boolean removeAll(Collection collection) {
        Object f = RT.get(fnMap, "removeAll");
        return (f != null) ? ((Boolean) ((IFn) f).invoke(this, collection)).booleanValue() : super.removeAll(collection);
    }

    public boolean equals(Object other) {
        // A function here also takes over equality, so it should agree with the function under
        // "hashCode" if one is installed.
        Object f = RT.get(fnMap, "equals");
        return (f != null) ? ((Boolean) ((IFn) f).invoke(this, other)).booleanValue() : super.equals(other);
    }

    public int hashCode() {
        Object f = RT.get(fnMap, "hashCode");
        return (f != null) ? ((Number) ((IFn) f).invoke(this)).intValue()
            : super.hashCode();
    }

    public boolean contains(Object item) {
        Object f = RT.get(fnMap, "contains");
        return (f != null) ? ((Boolean) ((IFn) f).invoke(this, item)).booleanValue() : super.contains(item);
    }

    // Rethrows any throwable unchanged without declaring checked exceptions.
    private static <T extends Throwable> RuntimeException rethrow(Throwable t)
        throws T {
        // T is erased, so this cast performs no check and the original throwable propagates
        // unchanged; the RuntimeException return type only lets callers write throw rethrow(t) so
        // the compiler treats that path as ending.
        throw (T) t;
    }
}
