/*
 * A lazily created singleton that gives YtkActivity its ActivityDelegate and names the fragment
 * class used to ask for permissions. The activity adds PermissionRequestFragment with a request
 * code. The fragment turns the code's bits into permission names, calls PermissionHelper.request
 * once, and then removes itself.
 */
package unnamed;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zensazo.android.common.base.activity.YtkActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 为 YtkActivity 创建 helper，并提供申请权限用的 Fragment 类
 */
public class FragmentFactory {

    private static FragmentFactory instance;

    public static synchronized FragmentFactory getInstance() {
        if (instance == null) {
            instance = new FragmentFactory();
        }
        return instance;
    }

    public ActivityDelegate<? extends YtkActivity> createActivityDelegate(YtkActivity activity) {
        return new ActivityDelegate<YtkActivity>(activity);
    }

    /**
     * The fragment YtkActivity.requestPermissions adds with the "permission.request.code"
     * argument.
     */
    public Class<? extends Fragment> getFragmentClass() {
        return PermissionRequestFragment.class;
    }

    /**
     * Asks for the permissions named by the request code's bits (1 = phone state, 2 = storage)
     * once it is created, then removes itself, so the next request adds a new one. The answer
     * goes to the activity's onRequestPermissionsResult.
     */
    public static class PermissionRequestFragment extends Fragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // When the fragment is recreated from saved state, the earlier instance already made
            // the request, so it is not repeated and only the removal below runs.
            if (savedInstanceState == null) {
                int requestCode = getArguments().getInt("permission.request.code");
                List<String> permissions = new ArrayList<String>();
                // Example: code 3 asks for both phone state and storage, code 2 asks only for
                // storage, and a code with neither bit set asks for nothing and only removes the
                // fragment.
                if ((requestCode & 1) > 0) {
                    permissions.add(Manifest.permission.READ_PHONE_STATE);
                }
                if ((requestCode & 2) > 0) {
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (!permissions.isEmpty()) {
                    PermissionHelper.request((YtkActivity) getActivity(), "", requestCode,
                            permissions.toArray(new String[permissions.size()]));
                }
            }
            // commitAllowingStateLoss lets the removal go through even after the activity's state
            // has been saved, where commit would throw.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
