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
import unnamed.AppEnvironment;
import unnamed.GameActivityHooks;
import unnamed.Logger;
import unnamed.AppSettings;
import unnamed.StoragePaths;
import unnamed.VersionChecker;
import unnamed.WebCookieSync;

public class ZebritzApplicationLike extends DefaultApplicationLike {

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

        if (!AppEnvironment.getInstance().isBuglyDisabled()) {
            boolean debug = AppEnvironment.getInstance().isTestEnvironment();
            String appId = debug ? AppEnvironment.getInstance().getBuildConfig().getBuglyTestAppId()
                    : AppEnvironment.getInstance().getBuildConfig().getBuglyAppId();
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(AppContext.get());
            strategy.setAppChannel(StoragePaths.getChannel());
            Bugly.init(AppContext.get(), appId, debug, strategy);
            if (debug) {
                Bugly.setIsDevelopmentDevice(AppContext.get(), true);
            }
        }

        CookieSyncManager.createInstance(AppContext.get());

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
        if (savedVersionCode < curVersionCode) {
            // upgraded
            AppSettings.getInstance().setVersion(curVersionCode);
            VersionChecker.getInstance().setVersionInfo((VersionInfo) null);
            AppSettings.getInstance().setPraisePlayCount(0);
        }

        if (savedVersionCode < 1040099) {
            if (AppConfig.getInstance().isLoggedIn()) {
                WebCookieSync.syncCookies();
            }
        }
    }
}
