/*
 * Adapts FrogDbHelper to the FrogStore interface. All four methods are synchronized on the store,
 * so a load and its follow-up delete run without another put, load or remove in between.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FrogDbStore implements FrogStore {

    private FrogDbHelper database;

    public FrogDbStore(Context context) {
        this(context, new FrogDbHelper(context));
    }

    public FrogDbStore(Context context, FrogDbHelper database) {
        this.database = database;
    }

    @Override
    public synchronized void put(String key, String value) {
        database.insert(key, value);
    }

    @Override
    public synchronized List<Pair<String, String>> load(int limit, boolean deleteAfterLoad) {
        List<Pair<String, String>> results = database.queryNewest(limit);
        // With deleteAfterLoad, the keys just read are removed before the list is returned; the
        // HashSet drops duplicate keys.
        if (deleteAfterLoad) {
            Set<String> keys = new HashSet<String>();
            for (Pair<String, String> entry : results) {
                keys.add(entry.first);
            }
            remove(keys);
        }
        return results;
    }

    @Override
    public synchronized void remove(Collection<String> keys) {
        database.delete(keys);
    }

    @Override
    public synchronized int count() {
        return database.count();
    }
}
