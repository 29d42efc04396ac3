package com.ibm.dltj.common.cache;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;

import java.lang.ref.Reference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A memoizer holding its values through soft (or weak) references, so that the garbage collector
 * may drop them; a dropped value is computed again.
 */
public class ReferenceMemoizer<K, V> implements Memoizer<K, V> {

    private final Map<K, Reference<V>> _map = new HashMap<K, Reference<V>>();
    private final ReferenceType _refType;

    public ReferenceMemoizer() {
        this(ReferenceType.SOFT_REFERENCE);
    }

    public ReferenceMemoizer(ReferenceType refType) {
        _refType = refType;
    }

    public synchronized V get(K key, Callable<V> c) throws DLTException {
        Reference<V> r = _map.get(key);
        V v = r == null ? null : r.get();
        if (v == null) {
            v = compute(c);
            _map.put(key, _refType.refOf(v));
        }
        return v;
    }

    public synchronized void clear() {
        _map.clear();
    }

    /** Runs c; a null result or a failure is a DLTException. */
    static <V> V compute(Callable<V> c) throws DLTException {
        V v;
        try {
            v = c.call();
        } catch (DLTException e) {
            throw e;
        } catch (Exception e) {
            throw new DLTException(e);
        }
        if (v == null) {
            throw new DLTException(Messages.getString("error.task.creation"));
        }
        return v;
    }
}
