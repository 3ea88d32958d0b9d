/*
 * Common form of a log item: it takes string extensions and serialises itself to JSON.
 */
package unnamed;

import org.json.JSONException;

public interface LogItem {
    public LogItem putExtension(String key, String value);

    String toJson() throws JSONException;
}
