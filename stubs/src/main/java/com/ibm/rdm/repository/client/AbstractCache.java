// Stand-in for the repository client's AbstractCache (outside JRS client library): a size-bounded cache that keeps
// the most recently used entries; subclasses say how a value is wrapped and when an entry expires.
package com.ibm.rdm.repository.client;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractCache<K, V, E> {
	private final Map<K, E> entries;

	protected AbstractCache(final int maxSize) {
		entries = new LinkedHashMap<K, E>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;
			protected boolean removeEldestEntry(Map.Entry<K, E> eldest) { return size() > maxSize; }
		};
	}

	public synchronized V get(K key) {
		E e = entries.get(key);
		if (e == null) return null;
		if (isExpired(e)) {
			entries.remove(key);
			return null;
		}
		return getValue(e);
	}

	public synchronized void put(K key, V value) { entries.put(key, createEntry(value)); }

	protected abstract E createEntry(V value);
	protected abstract V getValue(E cacheEntry);
	protected abstract boolean isExpired(E cacheEntry);
}
