/*
 * Describes the device, app and user behind logged entries, with string extensions, convertible to
 * JSON, back from JSON, and to the protobuf Header message. FrogManager compares its userId to
 * decide when to rebuild it. equals compares every field plus the extensions, while hashCode uses
 * only userId and deviceId.
 */
package unnamed;

import android.text.TextUtils;

import com.vallenix.frog.v2.protobuf.Frog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FrogHeader {
    final long userId;
    final int device;
    final String deviceId;
    final String osVersion;
    final String appVersion;
    final String model;
    final String manufacturer;
    final String operator;
    final String phoneNumber;
    final double screenSize;
    final double screenWidth;
    final double screenHeight;
    final String imei;
    final Map<String, String> extensions = new HashMap<String, String>();

    public FrogHeader(long userId, int device, String deviceId,
                      String osVersion, String appVersion, String model, String manufacturer,
                      String operator, String phoneNumber, double screenSize, double screenWidth,
                      double screenHeight, String imei) {
        this.userId = userId;
        this.device = device;
        this.deviceId = deviceId;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.model = model;
        this.manufacturer = manufacturer;
        this.operator = operator;
        this.phoneNumber = phoneNumber;
        this.screenSize = screenSize;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.imei = imei;
    }

    /**
     * Reverse of toJson: userId, device, the three screen doubles and the extensions object must
     * be present or JSONException is thrown, while missing string fields become empty strings
     * rather than null.
     */
    public FrogHeader(JSONObject jsonObject) throws JSONException {
        this.userId = jsonObject.getLong("userId");
        this.device = jsonObject.getInt("device");
        this.deviceId = jsonObject.optString("deviceId");
        this.osVersion = jsonObject.optString("osVersion");
        this.appVersion = jsonObject.optString("appVersion");
        this.model = jsonObject.optString("model");
        this.manufacturer = jsonObject.optString("manufacturer");
        this.operator = jsonObject.optString("operator");
        this.phoneNumber = jsonObject.optString("phoneNumber");
        this.screenSize = jsonObject.getDouble("screenSize");
        this.screenWidth = jsonObject.getDouble("screenWidth");
        this.screenHeight = jsonObject.getDouble("screenHeight");
        this.imei = jsonObject.optString("imei");
        JSONObject extObject = jsonObject.getJSONObject("extensions");
        Iterator<String> iter = extObject.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            this.extensions.put(key, extObject.optString(key));
        }
    }

    /**
     * Returns this so calls can be chained; an existing key is overwritten.
     */
    public FrogHeader putExtension(String key, String value) {
        extensions.put(key, value);
        return this;
    }

    public String toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("userId", userId);
        obj.put("device", device);
        obj.put("deviceId", deviceId);
        obj.put("osVersion", osVersion);
        obj.put("appVersion", appVersion);
        obj.put("model", model);
        obj.put("manufacturer", manufacturer);
        obj.put("operator", operator);
        obj.put("phoneNumber", phoneNumber);
        // JSONObject.put rejects NaN and infinite doubles with JSONException, so the screen values
        // must be finite for toJson to succeed.
        obj.put("screenSize", screenSize);
        obj.put("screenWidth", screenWidth);
        obj.put("screenHeight", screenHeight);
        obj.put("imei", imei);
        obj.put("extensions", new JSONObject(extensions));
        return obj.toString();
    }

    public Frog.Header toProto() {

        // Generated protobuf setters throw NullPointerException on a null string, so every string
        // field must be non-null here; a header built from JSON meets this through optString.
        Frog.Header.Builder builder = Frog.Header.newBuilder()
                .setUserId(userId)
                .setDevice(device)
                .setDeviceId(deviceId)
                .setOsVersion(osVersion)
                .setAppVersion(appVersion)
                .setModel(model)
                .setManufacturer(manufacturer)
                .setOperator(operator)
                .setPhoneNumber(phoneNumber)
                .setScreenSize(screenSize)
                .setScreenWidth(screenWidth)
                .setScreenHeight(screenHeight)
                .setImei(imei);
        for(Map.Entry<String, String> e : extensions.entrySet()) {
            builder.addExtensions(Frog.KeyValue.newBuilder().setKey(
                    e.getKey()).setValue(e.getValue()).build());
        }

        return builder.build();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof FrogHeader))
            return false;

        FrogHeader other = (FrogHeader) obj;

        // Doubles are compared with ==, so NaN never equals itself and 0.0 equals -0.0; strings
        // use TextUtils.equals, which treats two nulls as equal.
        boolean ret = (userId == other.userId &&
                TextUtils.equals(appVersion, other.appVersion) &&
                device == other.device &&
                TextUtils.equals(deviceId, other.deviceId) &&
                TextUtils.equals(osVersion, other.osVersion) &&
                TextUtils.equals(model, other.model) &&
                TextUtils.equals(manufacturer, other.manufacturer) &&
                TextUtils.equals(operator, other.operator) &&
                TextUtils.equals(phoneNumber, other.phoneNumber) &&
                screenSize == other.screenSize &&
                screenWidth == other.screenWidth &&
                screenHeight == other.screenHeight &&
                TextUtils.equals(imei, other.imei));

        // With equal sizes, a key missing from the other map reads as null there and fails the
        // comparison unless this map also holds null for it.
        if (!ret || extensions.size() != other.extensions.size())
            return false;

        for (String key : extensions.keySet()) {
            if (!TextUtils.equals(extensions.get(key),
                    other.extensions.get(key)))
                return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses only fields that equals also compares, so equal headers hash equally; the XOR folds
        // the high half of userId into the low half before the cast. For example userId 5 and a
        // null deviceId give (5 ^ 0) * 31 + 0 = 155.
        return (int) (userId ^ (userId >>> 32)) * 31 + (deviceId == null ? 0 : deviceId.hashCode());
    }
}
