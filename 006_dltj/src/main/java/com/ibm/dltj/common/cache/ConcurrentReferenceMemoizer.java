/*
 * Computes each key's value once and shares the result across threads, waiting no longer than a
 * timeout. Each key maps to one future, so concurrent callers for the same key wait on a single
 * computation. Results are held through a reference of the configured type. If the reference has
 * been cleared, or the task was cancelled, the entry is dropped and the value is computed again.
 */
package com.ibm.dltj.common.cache;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;
import com.ibm.dltj.common.annotations.NonNull;

import java.lang.ref.Reference;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A ConcurrentMemoizer implementation that stores cached objects with a given type of reference.
 * 
 * @param <K> Type of the key
 * @param <V> Type of the cached value
 */
public class ConcurrentReferenceMemoizer<K, V> extends ConcurrentMemoizer<K, V> {

    /**
     * Holds one future per key. Callers whose putIfAbsent loses wait on the winner's future
     * instead of recomputing.
     */
    @NonNull
    private final ConcurrentMap<K, RunnableFuture<Reference<V>>> _map;

    /**
     * Wraps every computed value through refOf, so a cached value may be cleared later and then
     * recomputed by get.
     */
    @NonNull
    protected final ReferenceType _refType;

    /**
     * Constructs a ConcurrentReferenceMemoizer with a soft reference.
     * 
     * @see java.lang.ref.SoftReference
     */
    public ConcurrentReferenceMemoizer() {
        this(Memoizer.ReferenceType.SOFT_REFERENCE);
    }

    /**
     * Constructs a ConcurrentReferenceMemoizer with a given type of reference {@code refType}.
     * 
     * @param refType Type of reference for cached objects
     */
    public ConcurrentReferenceMemoizer(@NonNull ReferenceType refType) {
        _map = new ConcurrentHashMap<K, RunnableFuture<Reference<V>>>();
        _refType = refType;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.dltj.common.cache.Memoizer#get(java.lang.Object,
     * java.util.concurrent.Callable, long)
     */
    public final V get(final K key, final Callable<V> c, final long timeout)
            throws DLTException, InterruptedException, TimeoutException {
        assert timeout >= 0;
        // Sets the deadline for the whole retry loop. With a timeout of 0 the loop body never
        // runs, so a TimeoutException is thrown at once.
        final long startTime = System.currentTimeMillis(), endTime = startTime
                + timeout;
        long remainedTime = 0;
        while ((remainedTime = endTime - System.currentTimeMillis()) > 0) {
            RunnableFuture<Reference<V>> f = _map.get(key);
            if (f == null) {
                final FutureTask<Reference<V>> ff = new FutureTask<Reference<V>>(
                        new Callable<Reference<V>>() {

                            public Reference<V> call() throws Exception {
                                V v = c.call();
                                // Null results are rejected, so a null from the reference can only
                                // mean it was cleared.
                                if (v == null) {
                                    throw new DLTException(Messages
                                            .getString("error.task.creation"));
                                }
                                return _refType.refOf(v);
                            }

                        });
                f = _map.putIfAbsent(key, ff);
                if (f == null) {
                    f = ff;
                    // Only the thread that inserted the task runs it, synchronously in its own
                    // thread.
                    f.run();
                }
            }

            assert f != null;

            try {
                // Waits only for the time still left; a TimeoutException thrown here is not caught
                // and leaves get.
                Reference<V> r = f.get(remainedTime, TimeUnit.MILLISECONDS);
                if (r == null) {
                    throw new DLTException(Messages
                            .getString("error.task.creation"));
                }
                // A cleared reference gives null here, so control falls through to the removal and
                // retry below.
                V v = r.get();
                if (v != null) {
                    return v;
                }
            } catch (ExecutionException e) {
                // Removes only this exact future, so a newer entry from another thread survives;
                // failed computations are not cached.
                _map.remove(key, f);
                throw new DLTException(e.getCause());
            } catch (CancellationException e) {
                // try again
            } finally {
                f.cancel(true);
            }
            _map.remove(key, f);
        }
        throw new TimeoutException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.dltj.common.cache.Memoizer#remove(java.lang.Object)
     */
    public final void remove(K key) {
        // Null keys are skipped because ConcurrentHashMap does not accept null keys.
        if (key != null) {
            _map.remove(key);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.dltj.common.cache.Memoizer#clear()
     */
    public final void clear() {
        _map.clear();
    }

}
