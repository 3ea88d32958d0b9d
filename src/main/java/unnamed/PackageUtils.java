/*
 * Checks whether another package is installed and starts its launch activity. isPackageInstalled
 * reports false when the package manager is missing or getPackageInfo throws
 * NameNotFoundException. launchApp does nothing when the package has no launch intent, and
 * otherwise adds the optional bundle as extras before starting it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PackageUtils {

    public static boolean isPackageInstalled(Context context, String identifier) {
        boolean installed = false;
        if (context.getPackageManager() != null) {
            try {
                if (context.getPackageManager().getPackageInfo(identifier, 0) != null) {
                    installed = true;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return installed;
    }

    public static void launchApp(Context context, String identifier, Bundle bundle) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return;
        }
        Intent intent = packageManager.getLaunchIntentForPackage(identifier);
        if (intent != null) {
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            context.startActivity(intent);
        }
    }
}
