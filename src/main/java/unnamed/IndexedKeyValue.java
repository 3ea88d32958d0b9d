/*
 * KeyValue with an int index attached; int, long and boolean values are stored as their
 * String.valueOf text, so true becomes "true".
 */
package unnamed;

public class IndexedKeyValue extends KeyValue {
    private int index;

    public IndexedKeyValue(int index, String key, String value) {
        super(key, value);
        this.index = index;
    }

    public IndexedKeyValue(int index, String key, int value) {
        this(index, key, String.valueOf(value));
    }

    public IndexedKeyValue(int index, String key, long value) {
        this(index, key, String.valueOf(value));
    }

    public IndexedKeyValue(int index, String key, boolean value) {
        this(index, key, String.valueOf(value));
    }

    public int getIndex() {
        return index;
    }
}
