/*
 * Splits runtime permission handling into a request step and a result step. request hands the
 * array to the system, and the activity must pass its onRequestPermissionsResult arguments to
 * onResult, which calls back with the granted and denied lists.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.zensazo.android.common.base.activity.YtkActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：检查、申请，并把申请结果分成已授予和被拒绝两组交给回调
 */
public class PermissionHelper {

    /**
     * Both methods get the request code, so one callback can tell several requests apart.
     */
    public interface PermissionCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The result comes back to the activity's onRequestPermissionsResult with requestCode.
     * rationale is not shown: YtkActivity never asks for one (its
     * shouldShowRequestPermissionRationale is false).
     */
    public static void request(YtkActivity activity, String rationale, int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Calls onPermissionsGranted with the granted permissions and onPermissionsDenied with the
     * denied ones; a group that is empty is not reported.
     */
    public static void onResult(int requestCode, String[] permissions, int[] grantResults,
                                PermissionCallback callback) {
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        // Pairs each permission with its result up to the shorter array; e.g. CAMERA granted and
        // RECORD_AUDIO denied give [CAMERA] and [RECORD_AUDIO]. Empty results call neither method.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Granted is reported before denied when both occur.
        if (!granted.isEmpty()) {
            callback.onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callback.onPermissionsDenied(requestCode, denied);
        }
    }
}
