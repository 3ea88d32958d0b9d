/*
 * Base fragment that hands its lifecycle to a FragmentDelegate, builds its view inside a
 * RelativeLayout wrapper, and links theme refreshes, child dialogs, saved state and permission
 * results to the hosting YtkActivity. onCreate has to run before any later lifecycle callback,
 * because it creates the delegate that onStart through onDestroy and the dialog methods call into.
 * When layout is delegated, onCreateView wraps the subclass content, injects views, calls
 * onContentReady and then applies the theme, in that order. A broadcast with action "update.theme"
 * triggers the same theme refresh, because getBroadcastRegistry subscribes this fragment to that
 * action.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zensazo.android.common.base.activity.YtkActivity;

import java.util.List;

public abstract class BaseFragment2 extends BaseFragment {
    /**
     * Wrapper RelativeLayout built by createLayout; onCreateView hands this wrapper to the
     * framework, not the content view.
     */
    protected View rootView;
    /**
     * Set in onCreate and null before it, so the lifecycle forwarding below relies on onCreate
     * having run first.
     */
    protected FragmentDelegate delegate;

    /**
     * Called once per onCreate; subclasses can override it to supply a different delegate.
     */
    protected FragmentDelegate createDelegate() {
        return new FragmentDelegate(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate is created after super.onCreate; its onCreate may register broadcast
        // receivers, and it restores state when a bundle is given.
        delegate = createDelegate();
        delegate.onCreate(savedInstanceState);
    }

    /**
     * The container passed in is the wrapper RelativeLayout, so content inflated against it gets
     * RelativeLayout layout params.
     */
    @NonNull
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container,
                                              Bundle savedInstanceState);

    @Nullable
    protected View createLayout(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // A fresh wrapper is made on every call, replacing any earlier rootView.
        rootView = new RelativeLayout(getActivity());
        View contentView = createContentView(inflater, (RelativeLayout) rootView, savedInstanceState);
        ((RelativeLayout) rootView).addView(contentView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Returns the content rather than the wrapper so that createView can inject into it; the
        // wrapper stays reachable through rootView.
        return contentView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // True by default; a subclass returning false gets the parent's onCreateView and skips
        // wrapping, injection and onContentReady.
        if (isLayoutDelegated()) {
            // The framework container is not passed on, so the wrapper is built with no parent and
            // the framework attaches it.
            return createView(inflater, savedInstanceState);
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    protected boolean isLayoutDelegated() {
        return true;
    }

    @Nullable
    private View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View contentView = createLayout(inflater, null, savedInstanceState);
        // Injection runs on the content view before onContentReady, so fields bound by
        // ViewInjector are already usable in that hook.
        ViewInjector.inject(this, contentView);
        onContentReady();
        // The theme is applied only after content is ready, and only when the activity supports
        // theming.
        refreshIfAttached();
        return rootView;
    }

    protected void onContentReady() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // State is handed to the activity only when the fragment is being recreated; on first
        // creation the bundle is null and this is skipped.
        if (savedInstanceState != null) {
            getYtkActivity().onRestoreFragmentState(this, savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        delegate.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        delegate.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        delegate.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        delegate.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with onRestoreFragmentState in onActivityCreated: the activity writes this
        // fragment's state into the bundle that later comes back there.
        getYtkActivity().onSaveFragmentState(this, outState);
    }

    @Override
    public BroadcastRegistry getBroadcastRegistry() {
        // A new registry is built on each call, with this fragment as the only handler for
        // "update.theme"; the delegate caches it until it unregisters.
        return new BroadcastRegistry().addHandler("update.theme", this);
    }

    @Override
    public void onBroadcast(Intent intent) {
        // Only the theme action is handled; it reapplies the theme through the same check used at
        // view creation.
        if (intent.getAction().equals("update.theme")) {
            refreshIfAttached();
        }
    }

    @Override
    public boolean isHostDisabled() {
        YtkActivity activity = getYtkActivity();
        // Always true when no activity is attached; otherwise the activity's isHostDisabled
        // decides.
        return activity == null || activity.isHostDisabled();
    }

    @Override
    public void showDialog(Class<? extends BasePage> clazz) {
        // Page classes that are not DialogFragments are ignored; a DialogFragment class is added
        // as a child dialog, or the existing one under the same simple-name tag is reused.
        if (DialogFragment.class.isAssignableFrom(clazz)) {
            delegate.getOrAddChildDialog(clazz.asSubclass(DialogFragment.class));
        }
    }

    @Override
    public void dismissDialog(Class<? extends BasePage> clazz) {
        // As in showDialog, only DialogFragment classes reach the delegate for removal.
        if (DialogFragment.class.isAssignableFrom(clazz)) {
            delegate.dismissChildFragment(clazz.asSubclass(DialogFragment.class));
        }
    }

    @Override
    public TaskManager getSharedState() {
        YtkActivity activity = getYtkActivity();
        // Null when no activity is attached, instead of throwing.
        return activity == null ? null : activity.getSharedState();
    }

    @Override
    public YtkActivity getYtkActivity() {
        // getActivity gives null when detached; a host that is not a YtkActivity makes this cast
        // throw ClassCastException.
        return (YtkActivity) getActivity();
    }

// =========================== Theme ========================================================
    protected void refreshIfAttached() {
        if (isThemeEnabled()) {
            applyTheme();
        }
    }

    @Override
    public boolean isThemeEnabled() {
        // Decided from the host activity, not from the fragment itself.
        return ThemeUtils.isThemeable((Object) getActivity());
    }

    @Override
    public void applyTheme() {

    }

// =========================== Permission ==================================================

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        // Reports false for every permission, whatever the system would answer.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the framework's own handling, the raw results are passed to PermissionHelper with
        // this fragment; the grant and deny callbacks below are empty hooks for subclasses.
        PermissionHelper.onResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions) {

    }
}
