/*
 * Key and string value pair with no setters; the numeric and boolean constructors store the value
 * as text, so 42 becomes "42" and false becomes "false".
 */
package unnamed;

public class KeyValue {
    private String key;
    private String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public KeyValue(String key, int value) {
        this(key, String.valueOf(value));
    }

    public KeyValue(String key, long value) {
        this(key, String.valueOf(value));
    }

    public KeyValue(String key, boolean value) {
        this(key, String.valueOf(value));
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
