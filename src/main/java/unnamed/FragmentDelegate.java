/*
 * Delegate for a fragment host: it takes its broadcast handler and host activity from the
 * fragment, and it adds and removes children through the fragment's child FragmentManager instead
 * of the activity's. Children are found and added under their class's simple name as the tag, so
 * two classes with the same simple name share a tag. Removal is skipped when the host is disabled,
 * which includes having no activity.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zensazo.android.common.base.activity.YtkActivity;

import unnamed.BroadcastRegistry.BroadcastSubscriber;

public class FragmentDelegate extends FragmentDelegateBase {
    /**
     * The fragment this delegate serves; it is also returned as the broadcast subscriber.
     */
    private BaseFragment host;

    public FragmentDelegate(BaseFragment host) {
        this.host = host;
    }

    @Override
    protected BroadcastSubscriber getBroadcastHandler() {
        return host;
    }

    @Override
    public YtkActivity getHostActivity() {
        return host.getYtkActivity();
    }

    @Override
    public boolean isHostDisabled() {
        YtkActivity activity = getHostActivity();
        // Counted as disabled when there is no activity or the activity has no helper; otherwise
        // the helper decides.
        return activity != null && activity.getHelper() != null
                ? activity.getHelper().isHostDisabled() : true;
    }

    protected final FragmentManager getChildManager() {
        return host.getChildFragmentManager();
    }

    public <T extends DialogFragment> T getOrAddChildDialog(Class<T> clazz) {
        return getOrAddChildDialog(clazz, null);
    }

    public <T extends DialogFragment> T getOrAddChildDialog(Class<T> clazz, Bundle args) {
        return getOrAddChildFragment(clazz, args);
    }

    public <T extends Fragment> T getOrAddChildFragment(Class<T> clazz, Bundle args) {
        T fragment = null;

        try {
            // An existing child under this tag is returned as found, without creating a new one.
            fragment = (T) getChildManager().findFragmentByTag(clazz.getSimpleName());
            if (fragment == null) {
                fragment = clazz.newInstance();
                if (args == null) {
                    args = new Bundle();
                }
                // Stores the host fragment's hashCode under "broadcast_handler_hash" in the new
                // child's arguments.
                saveHandlerHash(args, host);
                fragment.setArguments(args);
                FragmentTransaction ft = getChildManager().beginTransaction();
                // Dialogs are added without a container; other fragments go into
                // android.R.id.content.
                if (fragment instanceof DialogFragment) {
                    ft.add(fragment, clazz.getSimpleName());
                } else {
                    ft.add(android.R.id.content, fragment, clazz.getSimpleName());
                }
                // Committing with state loss allowed and then executing pending transactions
                // attaches the child before it is returned, even after state was saved.
                ft.commitAllowingStateLoss();
                getChildManager().executePendingTransactions();
            }
        } catch (Exception e) {
            // Any failure, such as a class without a public no-argument constructor, gives null.
            Logger.error(this, e);
            return null;
        }

        return fragment;
    }

    public <T extends DialogFragment> void dismissChildFragment(final Class<T> clazz) {
        // BasePage classes are removed after a delay of 50 posted through AppContext; other
        // classes are removed right away.
        if (BasePage.class.isAssignableFrom(clazz)) {
            AppContext.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeChildFragment(clazz);
                }
            }, 50);
        } else {
            removeChildFragment(clazz);
        }
    }

    private <T extends Fragment> void removeChildFragment(Class<T> clazz) {
        // Returns before touching the FragmentManager when the host is disabled.
        if (isHostDisabled()) {
            return;
        }
        try {
            Fragment oldPage = getChildManager().findFragmentByTag(clazz.getSimpleName());
            if (oldPage != null) {
                // A dialog is dismissed first and then also removed in its own transaction.
                if (oldPage instanceof DialogFragment) {
                    ((DialogFragment) oldPage).dismiss();
                }
                FragmentTransaction ft = getChildManager().beginTransaction();
                ft.remove(oldPage);
                // A plain commit, unlike when adding; anything it throws is caught and logged
                // below.
                ft.commit();
            }
        } catch (Throwable e) {
            Logger.error(this, e);
        }
    }
}
