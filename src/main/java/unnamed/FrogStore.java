/*
 * Keyed store of serialized records: put, load up to a limit, remove by key, and count.
 */
package unnamed;

import android.util.Pair;

import java.util.Collection;
import java.util.List;

public interface FrogStore {

    void put(String key, String value);

    List<Pair<String, String>> load(int limit, boolean deleteAfterLoad);

    void remove(Collection<String> keys);

    int count();

}
