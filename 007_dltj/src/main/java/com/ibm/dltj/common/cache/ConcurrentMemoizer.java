package com.ibm.dltj.common.cache;

import com.ibm.dltj.DLTException;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

/**
 * A memoizer that many threads share; a value is computed once while other threads wait for it at
 * most a given time.
 */
public abstract class ConcurrentMemoizer<K, V> implements Memoizer<K, V> {

    /** Time {@link #get(Object, Callable)} waits: one day. */
    static final long DEFAULT_TIMEOUT = 24L * 60 * 60 * 1000;

    /**
     * The value kept for key, computed by c when there is none.
     * @param timeout milliseconds to wait for the value
     * @throws TimeoutException when the value is not there in time
     */
    public abstract V get(K key, Callable<V> c, long timeout)
            throws DLTException, InterruptedException, TimeoutException;

    /**
     * As {@link #get(Object, Callable, long)} with the default wait; an interruption or a timeout
     * is reported as a DLTException (the interrupt flag is set again).
     */
    public V get(K key, Callable<V> c) throws DLTException {
        try {
            return get(key, c, DEFAULT_TIMEOUT);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new DLTException(e);
        } catch (TimeoutException e) {
            throw new DLTException(e);
        }
    }

    /** Drops the value kept for key. */
    public abstract void remove(K key);
}
