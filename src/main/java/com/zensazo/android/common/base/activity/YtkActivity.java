/*
 * A base FragmentActivity that hands each lifecycle callback to a delegate and adds several shared
 * features: theme application, status bar styling, back-press interception, dialogs shown through
 * the delegate, broadcast handling and a permission check. The delegate is only created in
 * onCreate, so onCreate must run before any other callback touches it. Theme updates that arrive
 * while the activity is paused are held in a flag and applied on the next onResume. The same
 * onResume also runs the permission check whenever a flag asks for it; that flag starts set and is
 * set again by a new intent or a broadcast.
 */
package com.zensazo.android.common.base.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

import unnamed.ActivityDelegate;
import unnamed.ActivityStack;
import unnamed.BasePage;
import unnamed.BroadcastRegistry;
import unnamed.FragmentFactory;
import unnamed.LegacyActivityIntent;
import unnamed.Logger;
import unnamed.PageHost;
import unnamed.PermissionHelper;
import unnamed.TaskManager;
import unnamed.ThemeApplier;
import unnamed.ThemeAware;
import unnamed.ThemeManager;
import unnamed.ThemeUtils;
import unnamed.Themeable;

public abstract class YtkActivity
        extends FragmentActivity
        implements
        PageHost,
        BroadcastRegistry.BroadcastSubscriber,
        ThemeAware,
        Themeable,
        PermissionHelper.PermissionCallback {

    /**
     * Handlers are called newest first, and each is removed before it runs, so a handler sees at
     * most one back press and must be added again to intercept the next one.
     */
    public interface BackPressHandler {
        /**
         * 实现返回键被拦截后的处理
         *
         * @return true: 不再传递事件
         * false: 将事件传递给下一个BackPressHandler处理, 直到下层fragment或activity处理
         */
        boolean handleBackPressed();
    }

    /**
     * Starts true so the first onResume checks permissions; onResume clears it, and onNewIntent or
     * the "permission.setting" broadcast sets it again.
     */
    private boolean needPermissionCheck = true;
    private boolean paused = false;
    private boolean stopped = false;
    /**
     * Cleared at the start of every check and set only by markPermissionsGranted, once both phone
     * state and storage permissions are known to be held.
     */
    private boolean permissionsGranted;

    /**
     * Set when a theme update arrives while paused, and consumed by applyPendingTheme in onResume.
     */
    private boolean pendingThemeUpdate = false;
    private List<BackPressHandler> backPressHandlers;

    protected TaskManager sharedState = new TaskManager();

    /**
     * Assigned in onCreate; the lifecycle, dialog and permission methods all dereference it.
     */
    protected ActivityDelegate<? extends YtkActivity> helper;

    public YtkActivity getActivity() {
        return this;
    }

    protected abstract int getLayoutResId();

	/**
	 * Zero means no window background. A nonzero id is used as is in onCreate, and is mapped
	 * through ThemeUtils to the current theme's resource whenever the theme is applied.
	 */
	protected int getBackgroundResId() {
        return 0;
    }

	public ActivityDelegate<? extends YtkActivity> getHelper() {
		return helper;
	}

	@Deprecated
    protected ActivityDelegate<? extends YtkActivity> createHelper() {
        // Falls back to a plain ActivityDelegate when the factory returns null, so this
        // implementation never returns null.
        ActivityDelegate<? extends YtkActivity> delegate =
                FragmentFactory.getInstance().createActivityDelegate(this);
        if (delegate == null) {
            delegate = new ActivityDelegate<YtkActivity>(this);
        }
        return delegate;
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = createHelper();
        helper.onCreate(savedInstanceState);

        // The background is set before the layout is inflated, and only for a nonzero id.
        if (getBackgroundResId() != 0) {
            getWindow().setBackgroundDrawableResource(getBackgroundResId());
        }
        if (getLayoutResId() != 0) {
            // call setContentView() first
            setContentView(getLayoutResId());
        }
        // paused is still false during onCreate, so when themes are available this applies at once
        // and skips the decor view pass.
        applyTheme(true);

        // setup statusbar
        setupStatusBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
        helper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The activity is pushed on every resume, not only the first.
        ActivityStack.getInstance().push(this);

        paused = false;
        helper.onResume();

        // A theme broadcast received while paused is applied here, including the decor view pass.
        applyPendingTheme();
        if (needPermissionCheck) {
            // The flag is cleared before checking, since a permission request may pause and resume
            // the activity, and the check should run once per trigger.
            needPermissionCheck = false;
            checkPermissions();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        helper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        helper.onStop();
    }

	@Override
    protected void onDestroy() {
        super.onDestroy();
        helper.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        helper.onFinish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent re-arms the permission check for the next onResume.
        needPermissionCheck = true;
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public void onBackPressed() {
        // With handlers [A, B], B runs first and is removed. If B returns false, A is tried and
        // removed. If A also returns false the list is now empty, and the default back handling
        // runs.
        if (backPressHandlers != null) {
            // 从后向前处理BackPressHandler
            while (backPressHandlers.size() > 0) {
                // 不空则不可能抛异常
                BackPressHandler handler = backPressHandlers.get(backPressHandlers.size() - 1);
                backPressHandlers.remove(handler);
                if (handler.handleBackPressed()) {
                    return;
                }
            }
        }

        // 所有handler处理完毕
        try {
            super.onBackPressed();
        } catch (Exception e) {
            // Any exception from the default back handling is logged instead of propagating.
            Logger.error(this, "super.onBackPressed failed", e);
        }
    }

    /**
     * 添加BackPressHandler
     */
    public void addBackPressHandler(BackPressHandler handler) {
        if (backPressHandlers == null) {
            // The list is created lazily and accepts duplicates, so a handler added twice is asked
            // twice.
            backPressHandlers = new LinkedList<>();
        }
        backPressHandlers.add(handler);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        helper.onSaveState(outState);
    }


    /**
     * Subclasses may override this to supply their own registry. getBroadcastRegistry builds a new
     * one on every call and subscribes this activity to three actions.
     */
    protected BroadcastRegistry createReceiverRegistry() {
        return new BroadcastRegistry();
    }

    @Override
    public BroadcastRegistry getBroadcastRegistry() {
        return createReceiverRegistry()
                .addHandler("kill_activity", this)
                .addHandler("update.theme", this)
                .addHandler("permission.setting", this);
    }

    @Override
    public void onBroadcast(Intent intent) {
        // The intent's action must be non-null, because equals is called on it for each branch.
        if (intent.getAction().equals("kill_activity")) {

            LegacyActivityIntent killIntent = new LegacyActivityIntent(intent);
            String name = getClass().getSimpleName();
            // The name is compared to the runtime class's simple name, so a subclass is matched by
            // its own name, not by YtkActivity.
            if (killIntent.getActivityName().equals(name)) {
                Logger.debug(getActivity(), "kill: " + name);
                finish();
            }

        } else if (intent.getAction().equals("update.theme")) {
            // false asks for the decor view pass too; if the activity is paused, the update is
            // deferred instead.
            applyTheme(false);

        } else if (intent.getAction().equals("permission.setting")) {
            needPermissionCheck = true;
        }
    }

    // ==================== Theme ====================
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // This runs on every setContentView(int) call unless a subclass turns it off through
        // shouldApplyTheme.
        if (shouldApplyTheme()) {
            ThemeApplier.apply(this, this);
        }
    }

    protected boolean shouldApplyTheme() {
        return true;
    }

    /**
     * Apply theme directly, or save and apply later if activity is paused.
     * @param immediate if false, the theme is also applied to the window's decor view.
     */
    private void applyTheme(boolean immediate) {
        // When themes are unavailable nothing happens, and no pending update is recorded either.
        if (isThemeEnabled()) {
            if (isPaused()) {
                pendingThemeUpdate = true;
            } else {
                applyThemeNow(immediate);
            }
        }
    }

    private void applyPendingTheme() {
        if (pendingThemeUpdate) {
            applyThemeNow(false);
            pendingThemeUpdate = false;
        }
    }

    /**
     * Applies the theme in three steps: it resolves the themed background, calls the applyTheme
     * hook for subclasses, and recolors the whole decor view unless immediate is true.
     */
    private void applyThemeNow(boolean immediate) {
        if (getBackgroundResId() != 0) {
            getWindow().setBackgroundDrawableResource(ThemeUtils.getCurrentThemeColorResId(getActivity(), getBackgroundResId()));
        }
        applyTheme();
        if (!immediate) {
            ThemeUtils.applyThemeToView(getActivity(), getWindow().getDecorView());
        }
    }

    @Override
    public boolean isThemeEnabled() {
        return ThemeManager.getInstance().isThemeAvailable();
    }

    /**
     * This hook is empty here; subclasses override it to recolor their own views.
     */
    @Override
    public void applyTheme() { }

    // ==================== status bar ====================
    private void setupStatusBar() {
        // Only from API 23 on, the status bar is painted white and dark status bar icons are
        // requested through two reflective vendor hooks. Each hook ignores failure, so devices
        // without those hooks keep their defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
            setMiuiStatusBarDark(true);
            setMeizuStatusBarDark(true);
        }
    }

    /**
     * Finds a flag constant in a window-manager class loaded by name and calls
     * setExtraFlags(value, mask) on the window with the mask set to that flag. Passing the flag
     * sets it and passing 0 clears it. Any missing class, field or method is caught and ignored.
     */
    private void setMiuiStatusBarDark(boolean dark) {
        Window window = getWindow();
        try {
            Class<?> clazz = window.getClass();
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
            if (dark) {
                setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
            } else {
                setExtraFlags.invoke(window, 0, darkModeFlag);
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * Reads a bit constant and a flags field from WindowManager.LayoutParams by reflection, sets
     * or clears the bit, and writes the field back. Missing fields are caught and ignored.
     */
    private void setMeizuStatusBarDark(boolean dark) {
        try {
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            // The changed flags take effect only once the attributes are set back on the window.
            window.setAttributes(lp);
        } catch (Exception ignored) {}
    }

    // ==================== dialog ====================

    @Override
    public boolean isHostDisabled() {
        return getHelper().isHostDisabled();
    }

    @Override
    public void showDialog(Class<? extends BasePage> fragmentClass) {
        // A class that is not a DialogFragment is silently ignored, both here and in
        // dismissDialog.
        if (DialogFragment.class.isAssignableFrom(fragmentClass)) {
            getHelper().getOrAddDialog(fragmentClass.asSubclass(DialogFragment.class));
        }
    }

    @Override
    public void dismissDialog(Class<? extends BasePage> fragmentClass) {
        if (DialogFragment.class.isAssignableFrom(fragmentClass)) {
            getHelper().dismissFragment(fragmentClass.asSubclass(DialogFragment.class));
        }
    }

    // ==================== Fragment ====================

    public void onSaveFragmentState(Fragment fragment, Bundle savedInstanceState) {
    }

    /**
     * Both fragment state hooks do nothing here; subclasses override them.
     */
    public void onRestoreFragmentState(Fragment fragment, Bundle savedInstanceState) {
    }

    // ==================== SharedState ====================

    @Override
    public TaskManager getSharedState() {
        // Always returns the same TaskManager that was created with the activity.
        return sharedState;
    }

    // ==================== Permission ====================

    @Override
    public boolean shouldShowRequestPermissionRationale(String perm) {
        // Reports that no rationale is needed for any permission.
        return false;
    }

    /**
     * The request code is a bit set: 1 for phone state, 2 for storage, 3 for both. For example, if
     * phone state is held but storage is not, only storage is requested, with code 2.
     */
    private void checkPermissions() {
        permissionsGranted = false;
        boolean phonePerms = PermissionHelper.isGranted(getActivity(), Manifest.permission.READ_PHONE_STATE);
        boolean storagePerms = PermissionHelper.isGranted(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!phonePerms && !storagePerms) {
            PermissionHelper.request(getActivity(), "", 3, new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            });
        } else if (!phonePerms) {
            PermissionHelper.request(getActivity(), "", 1, new String[]{Manifest.permission.READ_PHONE_STATE});
        } else if (!storagePerms) {
            PermissionHelper.request(getActivity(), "", 2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else {
            markPermissionsGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper sorts the result into the granted and denied callbacks below.
        PermissionHelper.onResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Every bit set in the code must have its permission in the granted list. For code 3 with
        // only READ_PHONE_STATE granted, the storage check returns and permissionsGranted stays
        // false.
        if ((requestCode & 1) > 0 && !perms.contains(Manifest.permission.READ_PHONE_STATE)) {
            return;
        }
        if ((requestCode & 2) > 0 && !perms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        markPermissionsGranted();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denied single request is repeated with the same code. For code 3 the retry narrows to
        // whatever was denied; if only storage was denied, it uses requestPermissions(2).
        if (requestCode == 1 || requestCode == 2) {
            requestPermissions(requestCode);
        } else if (requestCode == 3) {
            if (perms.contains(Manifest.permission.READ_PHONE_STATE) && perms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(3);
            } else if (perms.contains(Manifest.permission.READ_PHONE_STATE)) {
                requestPermissions(1);
            } else if (perms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(2);
            }
        }
    }

    protected void markPermissionsGranted() {
        permissionsGranted = true;
    }

    /**
     * Instead of asking the system directly, this adds the factory's fragment class through the
     * delegate, with the code stored under "permission.request.code" in its arguments.
     */
    protected void requestPermissions(int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("permission.request.code", requestCode);
        helper.getOrAddFragment(FragmentFactory.getInstance().getFragmentClass(), bundle);
    }
}
