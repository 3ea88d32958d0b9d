/*
 * android.util.Pair of two strings, whose getKey and getValue return first and second.
 */
package unnamed;

import android.util.Pair;

public class StringPair extends Pair<String, String> {
    public StringPair(String first, String second) {
        super(first, second);
    }

    public String getKey() {
        return first;
    }

    public String getValue() {
        return second;
    }
}
