/*
 * Lifecycle-driven base for delegates: it registers and unregisters a BroadcastRegistry with the
 * host activity's LocalBroadcastManager at the points the registry picks, and adds, finds and
 * removes fragments on the activity's support FragmentManager by their class's simple-name tag.
 * The owner must forward onCreate, onResume, onPause and onDestroy here, since registering and
 * unregistering happen only inside those calls. The registry is fetched lazily from
 * getBroadcastHandler and cached until it is unregistered, then dropped so the next access fetches
 * a new one. Subclasses supply the handler, the host activity and the disabled check.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import com.zensazo.android.common.base.activity.YtkActivity;

import unnamed.BroadcastRegistry.BroadcastSubscriber;

public abstract class FragmentDelegateBase {
    /**
     * Filled lazily by getBroadcastBinder and set back to null after unregistering.
     */
    private BroadcastRegistry broadcastBinder;

    public FragmentDelegateBase() {
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        // getRegisterTiming picks when to register: 1 means in onCreate, 2 in onResume.
        // getUnregisterTiming picks when to unregister: 4 in onPause, 3 in onDestroy.
        if (!getBroadcastBinder().isEmpty() && getBroadcastBinder().getRegisterTiming() == BroadcastRegistry.REGISTER_ON_CREATE) {
            // The host activity is the context here, so getHostActivity must already be non-null
            // during onCreate.
            getBroadcastBinder().register(LocalBroadcastManager.getInstance(this.getHostActivity()));
        }

        if (savedInstanceState != null) {
            // State is restored after any registration in onCreate, and only when a saved bundle
            // exists.
            this.onRestoreState(savedInstanceState);
        }

    }

    public void onStart() {
    }

    public void onResume() {
        // With register timing 2 and unregister timing 4, each resume registers and each pause
        // unregisters, so the two calls stay paired.
        if (!getBroadcastBinder().isEmpty() && getBroadcastBinder().getRegisterTiming() == 2) {
            getBroadcastBinder().register(LocalBroadcastManager.getInstance(this.getHostActivity()));
        }

    }

    public void onPause() {
        if (!getBroadcastBinder().isEmpty() && getBroadcastBinder().getUnregisterTiming() == 4) {
            getBroadcastBinder().unregister(LocalBroadcastManager.getInstance(this.getHostActivity()));
            // Clearing the cache makes the next getBroadcastBinder ask the handler again; after a
            // pause, for example, the next onResume registers a freshly fetched registry.
            this.broadcastBinder = null;
        }

    }

    public void onStop() {
    }

    public void onDestroy() {
        if (!getBroadcastBinder().isEmpty() && getBroadcastBinder().getUnregisterTiming() == BroadcastRegistry.UNREGISTER_ON_DESTROY) {
            getBroadcastBinder().unregister(LocalBroadcastManager.getInstance(this.getHostActivity()));
            this.broadcastBinder = null;
        }

    }

    public void onSaveState(@NonNull Bundle outState) {
    }

    protected void onRestoreState(@NonNull Bundle savedInstanceState) {
    }

    private BroadcastRegistry getBroadcastBinder() {
        if (this.broadcastBinder == null) {
            // BaseFragment2 builds a new registry on each call, so this cache keeps register and
            // unregister working on the same object.
            this.broadcastBinder = this.getBroadcastHandler().getBroadcastRegistry();
        }

        return this.broadcastBinder;
    }

    public void sendBroadcast(@NonNull IntentWrapper intent) {
        // sendBroadcastSync delivers to matching receivers on the calling thread before it
        // returns.
        LocalBroadcastManager.getInstance(this.getHostActivity()).sendBroadcastSync(intent.getIntent());
    }

    protected void saveHandlerHash(@NonNull Bundle args, @NonNull BroadcastSubscriber handler) {
        // Only the handler's hashCode is stored, under "broadcast_handler_hash", not a reference
        // to the handler.
        args.putInt("broadcast_handler_hash", handler.hashCode());
    }

    @Nullable
    public <T extends DialogFragment> T getOrAddDialog(Class<T> clazz) {
        return this.getOrAddDialog(clazz, null);
    }

    @Nullable
    public <T extends DialogFragment> T getOrAddDialog(Class<T> clazz, Bundle args) {
        return this.getOrAddFragment(clazz, args);
    }

    @Nullable
    public <T extends Fragment> T getOrAddFragment(Class<T> clazz, @Nullable Bundle args) {
        return this.findOrCreateFragment(clazz, args, false);
    }

    @Nullable
    private <T extends Fragment> T findOrCreateFragment(Class<T> clazz, @Nullable Bundle args, boolean forceNewInstance) {
        T fragment = null;

        try {
            // The only caller, getOrAddFragment, passes false, so an existing fragment with the
            // same simple-name tag is always reused.
            if (!forceNewInstance) {
                Fragment existing = this.getSupportManager().findFragmentByTag(clazz.getSimpleName());
                if (existing != null) {
                    return (T) existing;
                }
            }

            fragment = clazz.newInstance();
            if (args == null) {
                args = new Bundle();
            }

            // Here the host activity, not a fragment, is recorded as the handler.
            this.saveHandlerHash(args, this.getHostActivity());
            fragment.setArguments(args);
            FragmentTransaction ft = this.getSupportManager().beginTransaction();
            if (fragment instanceof DialogFragment) {
                ft.add(fragment, clazz.getSimpleName());
            } else {
                ft.add(android.R.id.content, fragment, clazz.getSimpleName());
            }

            // Committing with state loss allowed and then executing pending transactions attaches
            // the fragment synchronously, even after the activity saved its state.
            ft.commitAllowingStateLoss();
            this.getHostActivity().getSupportFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            Logger.error(this, e);
            // Any failure, such as a class without a public no-argument constructor, gives null.
            return null;
        }

        return fragment;
    }

    public <T extends DialogFragment> void dismissFragment(final Class<T> clazz) {
        // BasePage classes are removed after a delay of 50 posted through AppContext; other
        // classes are removed right away.
        if (BasePage.class.isAssignableFrom(clazz)) {
            AppContext.postDelayed(new Runnable() {
                public void run() {
                    FragmentDelegateBase.this.removeFragment(clazz);
                }
            }, 50L);
        } else {
            this.removeFragment(clazz);
        }

    }

    private <T extends Fragment> void removeFragment(Class<T> clazz) {
        // Nothing is removed while the host is disabled.
        if (!this.isHostDisabled()) {
            try {
                Fragment fragment = this.getSupportManager().findFragmentByTag(clazz.getSimpleName());
                if (fragment != null) {
                    if (fragment instanceof DialogFragment) {
                        ((DialogFragment) fragment).dismiss();
                    }

                    FragmentTransaction transaction = this.getSupportManager().beginTransaction();
                    transaction.remove(fragment);
                    // A plain commit; if it throws, the Throwable catch logs it.
                    transaction.commit();
                }
            } catch (Throwable e) {
                Logger.error(this, e);
            }

        }
    }

    public <T extends Fragment> boolean hasFragment(Class<T> clazz) {
        // Gives the same result as isFragmentAdded.
        return this.isFragmentAdded(clazz);
    }

    public <T extends Fragment> boolean isFragmentAdded(Class<T> clazz) {
        boolean isAdded = false;
        if (!this.isHostDisabled()) {
            Fragment fragment = this.getSupportManager().findFragmentByTag(clazz.getSimpleName());
            // Needs an exact class match, so a subclass instance under the same tag counts as not
            // added; the result is also false whenever the host is disabled.
            if (fragment != null && fragment.getClass() == clazz) {
                isAdded = true;
            }
        }

        return isAdded;
    }

    protected abstract BroadcastSubscriber getBroadcastHandler();

    public abstract YtkActivity getHostActivity();

    public abstract boolean isHostDisabled();

    private FragmentManager getSupportManager() {
        // Needs a host activity; a null one makes this throw NullPointerException.
        return this.getHostActivity().getSupportFragmentManager();
    }

    public void addBackPressHandler(YtkActivity.BackPressHandler handler) {
        this.getHostActivity().addBackPressHandler(handler);
    }
}
