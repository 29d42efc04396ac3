package com.ibm.dltj.common.cache;

import com.ibm.dltj.DLTException;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

/**
 * A cache of computed values: {@link #get} returns the value kept for a key, computing it with the
 * given task the first time.
 */
public interface Memoizer<K, V> {

    /** How a cache keeps its values. */
    enum ReferenceType {
        SOFT_REFERENCE {
            public <T> Reference<T> refOf(T v) { return new SoftReference<T>(v); }
        },
        WEAK_REFERENCE {
            public <T> Reference<T> refOf(T v) { return new WeakReference<T>(v); }
        };

        /** A reference of this type to v. */
        public abstract <T> Reference<T> refOf(T v);
    }

    /**
     * The value kept for key; computed by c (and kept) when there is none.
     * @throws DLTException when c fails or returns null
     */
    V get(K key, Callable<V> c) throws DLTException;

    /** Drops every kept value. */
    void clear();
}
