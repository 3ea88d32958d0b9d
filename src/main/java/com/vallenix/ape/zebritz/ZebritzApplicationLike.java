/*
 * Receives the application lifecycle from the Tinker loader and runs startup in a fixed order. It
 * records itself as the shared instance, initialises AppContext and configuration, hooks activity
 * lifecycle callbacks, optionally starts Bugly crash reporting and creates the cookie sync
 * manager. Last, it compares the stored and current version codes. AppContext is initialised first
 * because every later step fetches its context from it.
 */
package com.vallenix.ape.zebritz;

import android.app.Application;
import android.content.Intent;
import android.webkit.CookieSyncManager;

import com.vallenix.ape.zebritz.data.VersionInfo;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

import unnamed.AppConfig;
import unnamed.AppConfigurator;
import unnamed.AppContext;
import unnamed.AppVersionInfo;
import unnamed.GameActivityHooks;
import unnamed.Logger;
import unnamed.AppSettings;
import unnamed.StoragePaths;
import unnamed.UserManager;
import unnamed.VersionChecker;
import unnamed.WebCookieSync;

public class ZebritzApplicationLike extends DefaultApplicationLike {

    /**
     * Stays null until onCreate runs, so getInstance returns null before then.
     */
    private static ZebritzApplicationLike instance;

    public static ZebritzApplicationLike getInstance() {
        return instance;
    }


    public ZebritzApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContext.init(getApplication());
        AppConfigurator.init();
        registerActivityLifecycleCallbacks(new GameActivityHooks());

        // Bugly is skipped entirely when the config disables it. Otherwise the test-environment
        // flag selects the test app id and also marks the device as a development device.
        if (!AppConfig.getInstance().isBuglyDisabled()) {
            boolean debug = AppConfig.getInstance().isTestEnvironment();
            String appId = debug ? AppConfig.getInstance().getConfig().getBuglyTestAppId()
                    : AppConfig.getInstance().getConfig().getBuglyAppId();
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(AppContext.getContext());
            strategy.setAppChannel(AppVersionInfo.getChannel());
            Bugly.init(AppContext.getContext(), appId, debug, strategy);
            if (debug) {
                Bugly.setIsDevelopmentDevice(AppContext.getContext(), true);
            }
        }

        CookieSyncManager.createInstance(AppContext.getContext());

        // Any throwable from the version check is logged and swallowed, so startup still
        // completes.
        try {
            checkUpgrade();
        } catch (Throwable t) {
            Logger.error(this, t);
        }
    }

    private void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks activityLifecycleCallbacks){
        getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }


    private void checkUpgrade() {
        int curVersionCode = StoragePaths.getVersionCode();
        int savedVersionCode = AppSettings.getInstance().getVersion();
        // The saved code is read once, before it is overwritten. For example, saved 1030000 and
        // current 1040100 store 1040100, clear the cached version info and reset the praise play
        // count to 0.
        if (savedVersionCode < curVersionCode) {
            // upgraded
            AppSettings.getInstance().setVersion(curVersionCode);
            VersionChecker.getInstance().setVersionInfo((VersionInfo) null);
            AppSettings.getInstance().setPraisePlayCount(0);
        }

        // Compares the value read before the update, so this fires on the first launch after
        // moving up from a lower stored code. Cookies are synced only when a user is logged in.
        if (savedVersionCode < 1040099) {
            if (UserManager.getInstance().isLoggedIn()) {
                WebCookieSync.syncCookies();
            }
        }
    }
}
