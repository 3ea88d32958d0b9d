/*
 * Indexed preference access with the index fixed by the subclass: each method reads getIndexKey
 * and passes it as the id to the matching static method of PrefTableHelper.
 */
package unnamed;

public abstract class IndexedPrefHelper extends PrefTableHelper {
    /**
     * Read again on every call, so if the value changes, later calls touch a different set of
     * indexed entries.
     */
    protected abstract int getIndexKey();

    public void setIndexedInt(PrefIdTable prefTable, String key, int value) {
        setIndexedInt(prefTable, getIndexKey(), key, value);
    }

    public int getIndexedInt(PrefIdTable prefTable, String key, int defValue) {
        return getIndexedInt(prefTable, getIndexKey(), key, defValue);
    }

    public void setIndexedBoolean(PrefIdTable prefTable, String key, boolean value) {
        setIndexedBoolean(prefTable, getIndexKey(), key, value);
    }

    public boolean getIndexedBoolean(PrefIdTable prefTable, String key, boolean defValue) {
        return getIndexedBoolean(prefTable, getIndexKey(), key, defValue);
    }

    public void removeIndexed(PrefIdTable prefTable, String key) {
        removeIndexed(prefTable, getIndexKey(), key);
    }
}
