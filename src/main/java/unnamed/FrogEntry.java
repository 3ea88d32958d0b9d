/*
 * Holds one logged entry with its identifiers, network code, timestamp and string extensions, and
 * converts it to JSON, back from JSON, and to the protobuf Entry message. The JSON form is what
 * LogRecord nests under "entry".
 */
package unnamed;

import com.vallenix.frog.v2.protobuf.Frog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FrogEntry {
    final int productId;
    final long seqId;
    final String url;
    final int net;
    /**
     * Not final because toJson may fill it in; -1 means not yet set.
     */
    long timestamp;
    final Map<String, String> extensions = new HashMap<String, String>();

    public FrogEntry(int productId, long seqId, String url, int net, long timestamp) {
        this.productId = productId;
        this.seqId = seqId;
        this.url = url;
        this.net = net;
        this.timestamp = timestamp;
    }

    public FrogEntry(JSONObject jsonObject) throws JSONException {
        this.productId = jsonObject.getInt("productId");
        this.timestamp = jsonObject.getLong("timestamp");
        this.seqId = jsonObject.getLong("seqId");
        // A missing url becomes an empty string, while the numeric fields and the extensions
        // object are required and throw JSONException when absent.
        this.url = jsonObject.optString("url");
        this.net = jsonObject.getInt("net");
        JSONObject extObject = jsonObject.getJSONObject("extensions");
        Iterator<String> iter = extObject.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            this.extensions.put(key, extObject.optString(key));
        }
    }

    public FrogEntry putExtension(String key, String value) {
        this.extensions.put(key, value);
        return this;
    }

    public String toJson() throws JSONException {
        // The -1 placeholder is replaced with the current time on the first toJson and kept in the
        // field, so later calls and toProto see that same value.
        if (timestamp == -1) {
            timestamp = System.currentTimeMillis();
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("productId", productId);
        jsonObject.put("timestamp", timestamp);
        jsonObject.put("seqId", seqId);
        jsonObject.put("url", url);
        jsonObject.put("net", net);
        jsonObject.put("extensions", new JSONObject(extensions));
        return jsonObject.toString();
    }

    public Frog.Entry toProto() {
        Frog.Entry.Builder builder = Frog.Entry.newBuilder().setProductId(productId)
                .setTimestamp(timestamp).setSeqId(seqId).setUrl(url).setNet(net);
        for (Map.Entry<String, String> e : extensions.entrySet()) {
            builder.addExtensions(Frog.KeyValue.newBuilder().setKey(e.getKey()).setValue(e.getValue()).build());
        }
        return builder.build();
    }
}
