/*
 * Keeps computed values per key in an access-ordered LinkedHashMap that evicts the least recently
 * used entry once its size passes capacity; get and clear synchronize on the memoizer, and a miss
 * computes through ReferenceMemoizer.compute, which turns a failure or null result into a
 * DLTException.
 */
package com.ibm.dltj.common.cache;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A memoizer keeping at most a given number of values; the least recently used goes first.
 */
public class LRUMemoizer<K, V> implements Memoizer<K, V> {

    private final Map<K, V> _map;

    public LRUMemoizer(final int capacity) {
        // With access order each get moves its key to the newest end, so with capacity 2, putting
        // a and b, reading a, then putting c evicts b.
        _map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            private static final long serialVersionUID = 1L;
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > capacity;
            }
        };
    }

    public synchronized V get(K key, Callable<V> c) throws DLTException {
        V v = _map.get(key);
        if (v == null) {
            v = ReferenceMemoizer.compute(c);
            _map.put(key, v);
        }
        return v;
    }

    public synchronized void clear() {
        _map.clear();
    }
}
