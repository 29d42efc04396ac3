/*
 * Pairs two values with equality and hashing that accept null parts, so equal pairs can be found
 * in hash maps.
 */
package com.ibm.dltj.tagger.impl;

/**
 * An immutable key/value pair, usable as a map key.
 */
class Pair<K, V> {
    final K key;
    final V value;

    Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair)) return false;
        Pair<?, ?> p = (Pair<?, ?>) o;
        return (key == null ? p.key == null : key.equals(p.key))
            && (value == null ? p.value == null : value.equals(p.value));
    }

    @Override
    public int hashCode() {
        // Null parts hash as 0; a key hash of 2 and a value hash of 3 give 2 * 31 + 3 = 65.
        return (key == null ? 0 : key.hashCode()) * 31 + (value == null ? 0 : value.hashCode());
    }

    @Override
    public String toString() {
        return "(" + key + ", " + value + ")";
    }
}
