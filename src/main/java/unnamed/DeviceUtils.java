/*
 * Static lookups of device state through AppContext: display metrics, the active network, the
 * package name and whether external storage is mounted. Each call queries the system again.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;

/**
 * Display, network and storage facts of the device.
 */
public class DeviceUtils {

    public static DisplayMetrics getDisplayMetrics() {
        return AppContext.getResources().getDisplayMetrics();
    }

    /**
     * The active network, or null when offline.
     */
    public static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service yields null just like being offline, so callers only have
        // to check for one null.
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    public static String getPackageName() {
        return AppContext.getContext().getPackageName();
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
