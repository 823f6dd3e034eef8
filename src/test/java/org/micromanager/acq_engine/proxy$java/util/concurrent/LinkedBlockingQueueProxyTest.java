/*
 * Exercises LinkedBlockingQueue$0 both as a plain bounded or unbounded queue and with its methods
 * routed to Clojure functions. Each test builds a fresh queue, reads and evaluates a map literal
 * through fns, then installs it with init-proxy or merges it with update-proxy. Mapped methods
 * call their function with the queue first. Unmapped methods keep the queue's own behaviour, so a
 * mapped function can store data through them.
 */
package org.micromanager.acq_engine.proxy$java.util.concurrent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import clojure.java.api.Clojure;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Uses the queue as Clojure code does: maps of method name to function, read and evaluated as
 * Clojure, installed with clojure.core's init-proxy and update-proxy.
 */
public class LinkedBlockingQueueProxyTest {

    private static final IFn EVAL = Clojure.var("clojure.core", "eval");
    private static final IFn INIT_PROXY = Clojure.var("clojure.core", "init-proxy");
    private static final IFn UPDATE_PROXY = Clojure.var("clojure.core", "update-proxy");
    private static final IFn PROXY_MAPPINGS = Clojure.var("clojure.core", "proxy-mappings");

    /**
     * Evaluating the read form makes the fn forms into live functions, so the map values can be
     * called.
     */
    private static IPersistentMap fns(String source) {
        return (IPersistentMap) EVAL.invoke(Clojure.read(source));
    }

    @Test
    public void plainQueueFromEachConstructor() throws Exception {
        LinkedBlockingQueue$0 bounded = new LinkedBlockingQueue$0(2);
        assertTrue(bounded.offer("a"));
        bounded.put("b");
        // With capacity 2 and two elements held, offer returns false instead of blocking.
        assertFalse(bounded.offer("c"));
        assertEquals(0, bounded.remainingCapacity());
        assertEquals("a", bounded.take());

        assertEquals(Integer.MAX_VALUE, new LinkedBlockingQueue$0().remainingCapacity());

        LinkedBlockingQueue$0 copied = new LinkedBlockingQueue$0(Arrays.asList(1, 2, 3));
        List drained = new ArrayList();
        assertEquals(3, copied.drainTo(drained));
        assertEquals(Arrays.asList(1, 2, 3), drained);
        // The timed poll on the drained queue waits 10 ms, then returns null.
        assertNull(copied.poll(10, TimeUnit.MILLISECONDS));
    }

    @Test
    public void mappedMethodsCallTheirFunctionsWithTheQueueFirst() {
        LinkedBlockingQueue$0 q = new LinkedBlockingQueue$0();
        INIT_PROXY.invoke(q, fns("{\"contains\" (fn [q x] (= x (.peek q)))"
                                 + " \"size\" (fn [q] 7)"
                                 + " \"element\" (fn [q] q)"
                                 + " \"toArray\" (fn [q] (object-array [1 2]))"
                                 + " \"toString\" (fn [q] \"mapped\")"
                                 + " \"iterator\" (fn [q] (.iterator [:x]))"
                                 + " \"put\" (fn [q x] (.offer q (str x \"!\")))}"));
        // The mapped put appends "!" and stores through the unmapped offer, so peek and poll see
        // the real element.
        q.put("a");
        assertEquals("a!", q.peek());
        assertTrue(q.contains("a!"));
        assertFalse(q.contains("a"));
        // The function returns a Long 7, which arrives as the int that size declares.
        assertEquals(7, q.size());
        assertSame(q, q.element());
        // The reader makes integer literals Longs, hence 1L and 2L.
        assertArrayEquals(new Object[] {1L, 2L}, q.toArray());
        assertEquals("mapped", q.toString());
        Iterator it = q.iterator();
        assertEquals(Clojure.read(":x"), it.next());
        // poll is unmapped, so it returns the stored "a!" even though size reports 7.
        assertEquals("a!", q.poll());
    }

    @Test
    public void updatedMapAddsReplacesAndKeeps() {
        LinkedBlockingQueue$0 q = new LinkedBlockingQueue$0();
        INIT_PROXY.invoke(q, fns("{\"size\" (fn [q] 7) \"element\" (fn [q] q)}"));
        assertEquals(7, q.size());
        // update-proxy merges: size is replaced, isEmpty is added, and element from the first map
        // stays.
        UPDATE_PROXY.invoke(q, fns("{\"size\" (fn [q] 9) \"isEmpty\" (fn [q] false)}"));
        assertEquals(9, q.size());
        assertFalse(q.isEmpty());
        assertSame(q, q.element());
    }

    @Test
    public void mapIsReadBack() {
        LinkedBlockingQueue$0 q = new LinkedBlockingQueue$0();
        assertNull(PROXY_MAPPINGS.invoke(q));
        IPersistentMap m = fns("{\"size\" (fn [q] 7)}");
        INIT_PROXY.invoke(q, m);
        // The same map instance passed to init-proxy is returned.
        assertSame(m, PROXY_MAPPINGS.invoke(q));
    }

    @Test
    public void oneFunctionServesEachOverload() {
        LinkedBlockingQueue$0 q = new LinkedBlockingQueue$0();
        INIT_PROXY.invoke(q, fns("{\"drainTo\" (fn ([q c] -1) ([q c n] (inc n)))"
                                 + " \"poll\" (fn ([q] :now) ([q t u] [t u]))"
                                 + " \"offer\" (fn ([q x] true) ([q x t u] false))}"));
        assertEquals(-1, q.drainTo(new ArrayList()));
        // The three-argument arity runs, giving (inc 4) = 5.
        assertEquals(5, q.drainTo(new ArrayList(), 4));
        assertEquals(Clojure.read(":now"), q.poll());
        // The long timeout reaches the function boxed as a Long, so the vector holds 5L and the
        // unit.
        assertEquals(Arrays.asList(5L, TimeUnit.SECONDS), q.poll(5, TimeUnit.SECONDS));
        assertTrue(q.offer("a"));
        assertFalse(q.offer("a", 1, TimeUnit.SECONDS));
        // The mapped offer returned true without storing, so the queue stays empty.
        assertTrue(q.isEmpty());
    }

    @Test
    public void exceptionsPassThroughUnwrapped() {
        LinkedBlockingQueue$0 q = new LinkedBlockingQueue$0();
        assertThrows(CloneNotSupportedException.class, q::clone);
        // Setting the interrupt flag makes the real take throw at once. That throw clears the
        // flag, so the next take sees no interrupt.
        Thread.currentThread().interrupt();
        assertThrows(InterruptedException.class, q::take);
        INIT_PROXY.invoke(q, fns("{\"take\" (fn [q] (throw (InterruptedException.)))}"));
        // The checked exception thrown by the function reaches the caller as itself, not wrapped.
        assertThrows(InterruptedException.class, q::take);
    }

    @Test
    public void errorPathsOfTheMap() {
        LinkedBlockingQueue$0 q = new LinkedBlockingQueue$0();
        IPersistentMap m = fns("{\"isEmpty\" (fn [q] 1)}");
        // Updating before any init throws NullPointerException.
        assertThrows(NullPointerException.class, () -> q.__updateClojureFnMappings(m));
        q.__initClojureFnMappings(m);
        // The function returns 1 where isEmpty needs a Boolean, so the cast fails.
        assertThrows(ClassCastException.class, q::isEmpty);
    }
}
