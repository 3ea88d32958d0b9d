/*
 * Static helpers that resolve storage and version through AppContext, DeviceUtils and
 * AppVersionInfo.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files, and the version code the upgrade check reads.
 */
public class StoragePaths {

    /**
     * The app's external files dir while external storage is mounted, else its internal files
     * dir.
     */
    public static File getStorageDir() {
        Context context = AppContext.getContext();
        File dir = null;
        if (DeviceUtils.isExternalStorageMounted()) {
            dir = context.getExternalFilesDir(null);
        }
        // getExternalFilesDir can return null even while storage is mounted, so the internal dir
        // is the fallback then too.
        return dir != null ? dir : context.getFilesDir();
    }

    /**
     * The manifest's versionCode.
     */
    public static int getVersionCode() {
        return AppVersionInfo.getPackageInfo().versionCode;
    }
}
