/*
 * Reports the Android API level the app runs on and whether it is below Honeycomb.
 */
package unnamed;

import android.os.Build;

/**
 * Android version checks.
 */
public class VersionUtils {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isBeforeHoneycomb() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }
}
