/*
 * Pairs a FrogHeader with a FrogEntry as one LogItem, serialising them under "header" and "entry"
 * keys and rebuilding both from that same JSON.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LogRecord implements LogItem {
    private final FrogHeader header;
    private final FrogEntry entry;

    public LogRecord(FrogHeader header, FrogEntry entry) {
        this.header = header;
        this.entry = entry;
    }

    public LogRecord(JSONObject jsonObject) throws JSONException {
        this.header = new FrogHeader(jsonObject.getJSONObject("header"));
        this.entry = new FrogEntry(jsonObject.getJSONObject("entry"));
    }

    public FrogHeader getHeader() {
        return header;
    }

    public FrogEntry getEntry() {
        return entry;
    }

    @Override
    public LogItem putExtension(String key, String value) {
        // Empty keys and null values are dropped, which keeps extension values non-null for the
        // entry's JSON and protobuf forms.
        if (!TextUtils.isEmpty(key) && value != null) {
            entry.putExtension(key, value);
        }
       return this;
    }

    @Override
    public String toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Each part's JSON string is parsed back into an object so it nests as an object rather
        // than as a quoted string.
        jsonObject.put("header", new JSONObject(header.toJson()));
        jsonObject.put("entry", new JSONObject(entry.toJson()));
        return jsonObject.toString();
    }
}
