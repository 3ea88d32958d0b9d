/*
 * Buffers log items and uploads them in batches. log serializes an item to JSON and writes it to
 * the FrogStore under a time-and-random key, falling back to the in-memory pendingItems map when
 * the write throws. The UploadStrategy then decides whether to flush at once on the same thread.
 * flush sends store rows merged with pending items and deletes the keys the sender reports from
 * both places; both public methods swallow every Throwable.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;

class FrogUploader implements FrogLogger {
    private final Random random = new Random();

    private final FrogStore store;
    private final FrogSender sender;
    private final UploadStrategy strategy;

    /**
     * Items the store refused to accept; trimPending keeps the map near cacheLimit.
     */
    final Map<String, String> pendingItems = new HashMap<String, String>();
    private final int cacheLimit = 1024;

    FrogUploader(FrogStore store, FrogSender sender, UploadStrategy strategy) {
        this.store = store;
        this.sender = sender;
        this.strategy = strategy;
    }

    @Override
    public void log(LogItem item) {
        try {
            cacheItem(item);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void flush() {
        try {
            uploadPending();
        } catch (Throwable ignored) {
        }
    }

    private void cacheItem(LogItem item) {
        String value = null;
        try {
            value = item.toJson();
        } catch (JSONException e) {
        }
        // An item whose JSON is null or empty, or whose serialization threw, is dropped.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // Keys start with the current millis, so sorting them as strings puts earlier items first
        // while the millis have equal digit counts; the random part separates items from the same
        // millisecond.
        String key = String.format(Locale.CHINA, "%d-%d", System.currentTimeMillis(), random.nextInt());
        if (!saveItem(key, value)) {
            trimPending(pendingItems, cacheLimit, 102);
            pendingItems.put(key, value);
        }
        if (strategy.shouldUpload(pendingItems.size(), store.count())) {
            flush();
        }
    }

    private void uploadPending() {
        try {
            List<Pair<String, String>> batch = takeBatch();
            while (!batch.isEmpty()) {
                Collection<String> sentKeys = sender.send(batch);
                removeSent(sentKeys);
                // Stops after a partial send (unsent rows stay in the store and would load again),
                // a null result, or a short batch. Example with batch size 100 and 250 stored
                // rows: two full batches go out, then 50 is below 100 and ends the loop.
                if (sentKeys == null || sentKeys.size() != batch.size()
                        || sentKeys.size() < strategy.getBatchSize()) {
                    break;
                }
                batch = takeBatch();
            }
        } catch (Exception ignored) {
        }
    }
    
    /**
     * The result holds up to getBatchSize store rows plus every pending item the store did not
     * return, so it can be larger than the batch size.
     */
    private List<Pair<String, String>> takeBatch() {
        // Load items from pending list first.
        Map<String, String> items = new HashMap<String, String>();
        items.putAll(pendingItems);
        // Load items from the store, then append the pending items the store did not return.
        List<Pair<String, String>> fromCache = loadBatch();
        for (Pair<String, String> item : fromCache) {
            items.remove(item.first);
        }
        for (Map.Entry<String, String> entry : items.entrySet()) {
            fromCache.add(new Pair<String, String>(entry.getKey(), entry.getValue()));
        }
        return fromCache;
    }

    /**
     * A null or empty result changes nothing in memory or in the store.
     */
    private void removeSent(Collection<String> sentKeys) {
        if (sentKeys != null && !sentKeys.isEmpty()) {
            for (String key : sentKeys) {
                pendingItems.remove(key);
            }
            store.remove(sentKeys);
        }
    }

    private List<Pair<String, String>> loadBatch() {
        List<Pair<String, String>> keyValues;
        try {
            keyValues = store.load(strategy.getBatchSize(), false);
        } catch (Exception e) {
            keyValues = new LinkedList<Pair<String, String>>();
        }
        return keyValues;
    }

    private boolean saveItem(String key, String value) {
        try {
            store.put(key, value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Acts only once the map holds limit entries, then removes the onceTruncate smallest keys.
     * Example: 1024 pending with 102 to cut leaves 922, and the new item makes 923.
     */
    private void trimPending(Map<String, String> pending, int limit, int onceTruncate) {
        if (pending == null || pending.size() < limit) {
            return;
        }
        List<String> keyList = new ArrayList<String>(pending.keySet());
        Collections.sort(keyList);
        for (int i = 0; i < keyList.size(); i++) {
            if (i >= onceTruncate || i >= limit) {
                break;
            }
            pending.remove(keyList.get(i));
        }
    }
}
