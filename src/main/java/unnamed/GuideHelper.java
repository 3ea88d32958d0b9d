/*
 * Shows a guide fragment in a container and keeps static state for whether it is showing and whom
 * to tell when it ends. The fragment's finish callback routes to finish, which clears the flag and
 * notifies the stored listener once. hide only removes the fragment by tag, leaving the flag and
 * listener as they are.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class GuideHelper {

    private static Listener listener;
    private static boolean showing;

    public static void show(FragmentManager fm, int containerId, Listener l) {
        // Keeps a single listener, so a second show replaces the first one's listener.
        listener = l;

        GuideFragment guideFragment = new GuideFragment();
        guideFragment.setOnFinishListener(new GuideFragment.OnFinishListener() {
            @Override
            public void onFinish() {
                finish();
            }
        });
        fm.beginTransaction()
                .add(containerId, guideFragment, "guide_fragment")
                .commitAllowingStateLoss();
        showing = true;
    }

    public static void finish() {
        showing = false;

        if (listener != null) {
            listener.onDismissed();
        }
        listener = null;
    }

    public static void hide(FragmentManager fm) {
        Fragment fragment = fm.findFragmentByTag("guide_fragment");
        if (fragment != null) {
            fm.beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
    }

    public static boolean isShowing() {
        return showing;
    }

    public interface Listener {
        void onDismissed();
    }

}
