/*
 * Two-tier cache: values live strongly in an LruCache up to maxSize units, and whatever the LRU
 * drops is kept in a map of weak references until the garbage collector clears it. get checks the
 * strong tier first and then the weak map, and put and get both first purge weak entries whose
 * values have been collected, using the reference queue. All public methods synchronize on the
 * cache object.
 */
package unnamed;

import android.support.v4.util.LruCache;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;

class WeakLruCache<K, V> {
    private final HashMap<K, WeakEntry<K, V>> weakMap;
    private final LruCache<K, V> lruCache;
    private ReferenceQueue<V> refQueue;

    WeakLruCache(int maxSize) {
        weakMap = new HashMap<K, WeakEntry<K, V>>();
        refQueue = new ReferenceQueue<V>();
        lruCache = new LruCache<K, V>(maxSize) {
            @Override
            protected int sizeOf(K key, V value) {
                return sizeOfEntry(key, value);
            }

            @Override
            protected void entryRemoved(boolean evicted, K key, V oldValue,
                                        V newValue) {
                // Only a removal with no replacement moves the old value into the weak tier; when
                // put overwrites a key, newValue is set and the old value is simply dropped.
                if (newValue == null) {
                    weakMap.put(key, new WeakEntry<K, V>(key, oldValue,
                            refQueue));
                }
                onEntryRemoved(evicted, key, oldValue, newValue);
            }

            @Override
            protected V create(K key) {
                // LruCache calls create on a miss; a null result leaves the miss as null without
                // inserting anything.
                return createValue(key);
            }
        };
    }

    /**
     * Returns the size of the entry for {@code key} and {@code value} in
     * user-defined units. The default implementation returns 1 so that size is
     * the number of entries and max size is the maximum number of entries.
     */
    protected int sizeOfEntry(K key, V value) {
        return 1;
    }

    /**
     * Called for entries that have been evicted or removed from the LRU part
     * of the cache. The default implementation does nothing.
     * @param evicted true if the entry is being removed to make space.
     * @param newValue the new value for {@code key}, if it exists. If
     *                 null, the old value is kept as a weak reference.
     */
    protected void onEntryRemoved(boolean evicted, K key, V oldValue,
                                  V newValue) {
    }

    /**
     * Called after a cache miss to compute a value for the corresponding key.
     * Returns the computed value or null if no value can be computed. The
     * default implementation returns null.
     */
    protected V createValue(K key) {
        return null;
    }

    static class WeakEntry<K, V> extends WeakReference<V> {
        K key;

        public WeakEntry(K key, V value, ReferenceQueue<V> queue) {
            super(value, queue);
            this.key = key;
        }
    }

    @SuppressWarnings("unchecked")
    private void removeCollected() {
        WeakEntry<K, V> entry;
        while ((entry = (WeakEntry<K, V>) refQueue.poll()) != null) {
            // A newer entry for the same key stays.
            if (weakMap.get(entry.key) == entry) {
                weakMap.remove(entry.key);
            }
        }
    }

    synchronized public V put(K key, V value) {
        removeCollected();
        // Null keys or values are ignored and return null, which the caller cannot tell apart from
        // having had no previous value.
        if (key != null && value != null) {
            return lruCache.put(key, value);
        }
        return null;
    }

    synchronized public V get(K key) {
        removeCollected();
        V val = lruCache.get(key);
        if (val == null) {
            // A value still in the weak map is returned but not moved back into the LRU, so it
            // stays reclaimable.
            WeakEntry<K, V> entry = weakMap.get(key);
            if (entry == null) {
                val = null;
            } else {
                val = entry.get();
            }
        }
        return val;
    }

    /**
     * Clears the cache, calling {@link #onEntryRemoved} on each evicted entry.
     */
    synchronized public void clear() {
        // evictAll first routes every entry through entryRemoved into the weak map, so that map is
        // cleared only afterwards; the new queue drops pending references from the old entries.
        lruCache.evictAll();
        weakMap.clear();
        refQueue = new ReferenceQueue<V>();
    }
}
