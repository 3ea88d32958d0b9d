/*
 * Derives two fixed 64-bit device identifiers. It joins build properties, the telephony device id,
 * the build serial and the secure Android id into one string, turns that into a name-based UUID,
 * and hashes the UUID text with Md5Utils. getInstance lazily creates one shared instance, and the
 * constructor computes both hashes once, so later reads always return the same values. The id hash
 * adds a fixed prefix before hashing, so it differs from the serial hash even though both come
 * from the same device info.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceIdentity {

    private static DeviceIdentity instance;
    private final long idHash;
    private final long serialHash;

    /**
     * The outer null test skips the lock once the instance exists. The inner test stops two
     * threads that both saw null from each building an instance.
     */
    public static DeviceIdentity getInstance() {
        if (instance == null) {
            synchronized (DeviceIdentity.class) {
                if (instance == null) {
                    instance = new DeviceIdentity();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the info string only once and feeds it to both hashes. Only the prefix separates
     * idHash from serialHash.
     */
    public DeviceIdentity() {
        String deviceInfo = buildDeviceInfo();
        idHash = hashToLong("examplecorp-android-" + deviceInfo);
        serialHash = hashToLong(deviceInfo);
    }

    public long getIdHash() {
        return idHash;
    }

    public long getSerialHash() {
        return serialHash;
    }

    /**
     * Any exception from Md5Utils is caught, so the method returns 0 on failure. A caller cannot
     * tell that apart from a real hash of 0.
     */
    public static long hashToLong(String data) {
        long hash = 0L;
        try {
            hash = Md5Utils.md5Long(data);
        } catch (Exception e) {
        }
        return hash;
    }

    private String readDeviceId() {
        TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // getDeviceId may return null, or throw without the phone-state permission or where the
            // system keeps the id from ordinary apps. String concatenation then writes "null" into
            // the device info.
            try {
                return tm.getDeviceId();
            } catch (SecurityException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Settings.Secure.getString returns null when the value is unset, and the concatenation in
     * buildDeviceInfo then writes "null".
     */
    private String readAndroidId() {
        return Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private String buildDeviceInfo() {
        // Fields within a section are joined by "_" and the sections by "|". A missing build value
        // appears as its string form and does not stop the build.
        String abi = Build.CPU_ABI + "_" + Build.CPU_ABI2;
        String system = Build.HARDWARE + "_" + Build.BOARD + "_" + Build.DEVICE
                + "_" + Build.PRODUCT;
        String description = Build.BRAND + "_" + Build.MODEL + "_" + Build.MANUFACTURER;
        String id = readDeviceId() + "_" + Build.SERIAL + "_" + readAndroidId();
        String info = abi + "|" + system + "|" + description + "|" + id;
        // nameUUIDFromBytes gives the same 36-character UUID string for the same bytes, so the
        // hashes stay stable while the inputs stay stable. getBytes uses the platform default
        // charset.
        return UUID.nameUUIDFromBytes(info.getBytes()).toString();
    }
}
