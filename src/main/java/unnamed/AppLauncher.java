/*
 * Starts this app's launcher activity from the app-wide context; pass true when that context is
 * not an activity, because Android then requires FLAG_ACTIVITY_NEW_TASK.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public class AppLauncher<T> extends BaseLauncher<T> {

    public static void launchApp(boolean addNewTask) {
        Context context = AppContext.getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(DeviceUtils.getPackageName());
        if (addNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
