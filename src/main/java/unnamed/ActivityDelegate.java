/*
 * Ties the shared fragment and broadcast helper to one YtkActivity, which is both the host and the
 * broadcast subscriber. A flag set on finish or destroy marks the host as disabled, so callers
 * such as ApiCall stop touching it. isAnyDialogShowing scans the support FragmentManager for
 * dialogs that are added.
 */
package unnamed;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.zensazo.android.common.base.activity.YtkActivity;

import java.util.List;

import unnamed.BroadcastRegistry.BroadcastSubscriber;

/**
 * YtkActivity 的 helper：宿主是 Activity 本身，它也是广播的处理者；
 * 在 finish 或 onDestroy 之后宿主不可用（isHostDisabled）。
 */
public class ActivityDelegate<T extends YtkActivity> extends FragmentDelegateBase {

    private final T host;
    /**
     * Only ever set to true, never cleared; onFinish may set it before onDestroy does.
     */
    private boolean disabled;

    public ActivityDelegate(T host) {
        this.host = host;
    }

    @Override
    protected BroadcastSubscriber getBroadcastHandler() {
        return host;
    }

    @Override
    public T getHostActivity() {
        return host;
    }

    @Override
    public boolean isHostDisabled() {
        return disabled;
    }

    /**
     * Called from YtkActivity.finish: from now on no fragment is added or removed.
     */
    public void onFinish() {
        disabled = true;
    }

    @Override
    public void onDestroy() {
        // Set before calling the base class, so code run during its teardown already sees the host
        // as disabled.
        disabled = true;
        super.onDestroy();
    }

    /**
     * @return whether any DialogFragment is added to the activity's support FragmentManager
     */
    public boolean isAnyDialogShowing() {
        List<Fragment> fragments = host.getSupportFragmentManager().getFragments();
        // The null check covers a manager that returns no list, which then counts as no dialog
        // showing.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof DialogFragment && fragment.isAdded()) {
                    return true;
                }
            }
        }
        return false;
    }
}
