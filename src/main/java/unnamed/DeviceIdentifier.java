/*
 * Derives a numeric device id once per process and caches it in a static field. Build properties,
 * the IMEI, the serial and the Android ID are joined into one key, turned into a name-based UUID
 * string, and that string is reduced to a long through Md5Util.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceIdentifier {
    /**
     * 0 means not yet computed; a failed hash also yields 0, so the next call tries again.
     */
    private static long cachedId = 0;

    public static long getDeviceId(Context context) {
        if (cachedId == 0) {
            cachedId = hashToLong(buildDeviceKey(context));
        }
        return cachedId;
    }

    private static long hashToLong(String value) {
        long id = 0;
        try {
            id = Md5Util.md5Long(value);
        } catch (Exception ignored) {
        }
        return id;
    }

    /**
     * Null when the service is absent or the call throws; buildDeviceKey then concatenates it as
     * the text "null".
     */
    private static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = manager != null ? manager.getDeviceId() : null;
        } catch (Exception ignored) {
        }
        return imei;
    }

    private static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static String buildDeviceKey(Context context) {
        String cpuKey = Build.CPU_ABI + "_" + Build.CPU_ABI2;
        String baseKey = Build.HARDWARE + "_" + Build.BOARD + "_" + Build.DEVICE + "_" + Build.PRODUCT;
        String deviceKey = Build.BRAND + "_" + Build.MODEL + "_" + Build.MANUFACTURER;
        String terminalKey = getImei(context) + "_" + Build.SERIAL + "_" + getAndroidId(context);
        String key = cpuKey + "|" + baseKey + "|" + deviceKey + "|" + terminalKey;
        // nameUUIDFromBytes is deterministic, so the same key gives the same UUID string and
        // therefore the same id.
        return UUID.nameUUIDFromBytes(key.getBytes()).toString();
    }
}
