/*
 * Connects the crash reporter, network layer, analytics and debug/share client to app-level values
 * at startup. init hands each library its callback object in a fixed order: crash callbacks first,
 * then AppBootstrap.init, then the network provider and host set, then analytics and the debug
 * client. The callback objects live in static fields, and Java initializes static fields before
 * any static method runs, so they are already built when init runs. Most callbacks read AppConfig,
 * UserManager and similar singletons on every call, so libraries see current state rather than a
 * snapshot taken at init.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.ZebritzApplicationLike;
import com.tencent.bugly.crashreport.CrashReport;
import com.zensazo.android.common.network.exception.NoNetworkException;

import java.net.CookieStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppConfigurator {
    public static void init() {
        // Crash callbacks are registered before any of the other setup calls run.
        ErrorReporter.setCallbacks(crashConfig);
        AppBootstrap.init();
        NetworkConfigs.setProvider(networkConfig);
        // The host set name is the current environment's name. The instance is fetched only after
        // setProvider has registered the provider.
        NetworkConfigs.getInstance().setHostSetName(AppConfig.getInstance().getEnv().getName());
        FrogManager.setConfig(analyticsConfig);
        DebugClient.init(shareConfig);
    }

    // 错误捕捉配置
    private static ErrorReporter.Callbacks crashConfig = new ErrorReporter.Callbacks() {
        @Override
        public Context getContext() {
            return ZebritzApplicationLike.getInstance().getApplication().getApplicationContext();
        }

        @Override
        public String getTag() {
            return "Ape-Zebritz";
        }

        @Override
        public void onInit() {
        }

        @Override
        public boolean isIgnorable(@NonNull Throwable e) {
            // Only NoNetworkException counts as ignorable. Every other throwable goes on to
            // report.
            return e instanceof NoNetworkException;
        }

        @Override
        public void report(@NonNull String desc,
                           @NonNull String detail,
                           @Nullable Throwable e) {
            try {
                // The detail becomes the message and the original throwable becomes the cause.
                // desc is not passed on. Anything the crash SDK throws is swallowed, so reporting
                // never throws back into its caller.
                CrashReport.postCatchedException(new Throwable(detail, e));
            } catch (Throwable t) {
                // ignore
            }
        }
    };

    /**
     * This field is volatile because getCommonParams uses double-checked locking. It is assigned
     * once, with a map that is already fully filled.
     */
    private static volatile Map<String, String> commonParams;

    // 网络库配置
    private final static DnsConfig dnsConfig = new DnsConfig(
            "http://119.29.29.29/d?dn=%s&id=%s&ttl=1", "YOUR_DNS_ID",
            "YOUR_DNS_KEY", "DES",
            "DES/ECB/PKCS5Padding");
    private static NetworkConfigs.Provider networkConfig = new NetworkConfigs.Provider() {
        @Override
        public boolean isDebugMode() {
            return false;
        }

        @Override
        public CookieStore getCookieStore() {
            return CookieStoreHolder.getInstance();
        }

        @Override
        public String getAppName() {
            return "Ape-Zebritz";
        }

        @Override
        public Map<String, String> getCommonParams() {
            // Every call returns the same lazily built map instance.
            return AppConfigurator.getCommonParams();
        }

        @Override
        public void reportError(String message, Throwable e) {
            // Errors are sent to the crash SDK only when AppConfig is not in debug mode. Failures
            // while sending are swallowed.
            if (!AppConfig.getInstance().isDebug()) {
                try {
                    CrashReport.postCatchedException(new Throwable(message, e));
                } catch (Throwable t) {
                    // ignore
                }
            }
        }

        @Override
        public DnsConfig getDnsConfig() {
            return dnsConfig;
        }
    };

    // 统计库配置
    private static FrogManager.FrogConfig analyticsConfig = new FrogManager.FrogConfig() {

        @Override
        public boolean isEnabled() {
            // Analytics is enabled only in release configuration.
            return AppConfig.getInstance().isRelease();
        }

        @Override
        public boolean isDebug() {
            return true;
        }

        @Override
        public int getProductId() {
            return AppConfig.getInstance().getProductId();
        }

        @Override
        public String getVendor() {
            return AppVersionInfo.getChannel();
        }

        @Override
        public long getServerTimeDelta() {
            return TimeSyncStore.getInstance().getTimeDelta();
        }

        @Override
        public Integer getUserId() {
            return UserManager.getInstance().getUserId();
        }

        @Override
        public Boolean getDebugFlag() {
            // Returns null when no user is logged in. Otherwise returns the user's flag.
            return UserManager.getInstance().isLoggedIn()
                    ? UserManager.getInstance().getUserFlag()
                    : null;
        }
    };

    private static DebugClient.Delegate shareConfig = new DebugClient.Delegate() {
        @Override
        public boolean isEnabled() {
            // The debug client is active only when AppConfig reports debug.
            return AppConfig.getInstance().isDebug();
        }

        @Override
        public int getShareIconRes() {
            return R.drawable.zebritz;
        }

        @Override
        public String getWxAppId() {
            return DeviceInfo.getWxAppId();
        }

        @Override
        public String getQqAppId() {
            return DeviceInfo.getQqAppId();
        }

        @Override
        public String getWeiboAppKey() {
            return DeviceInfo.getWeiboAppKey();
        }

        // Events passed here are dropped.
        @Override
        public void reportEvent(String event, String action) {
        }
    };

    // 请求公共参数，懒加载
    private static Map<String, String> getCommonParams() {
        // The first check skips the lock once the map exists. The second check, inside the lock,
        // stops two threads from both building it. The map is filled in a local variable and only
        // then published, so readers never see a partial map.
        if (commonParams == null) {
            synchronized (AppConfigurator.class) {
                if (commonParams == null) {
                    Map<String, String> params = new ConcurrentHashMap<>();
                    // %d takes the SDK level, so level 21 yields "android21".
                    params.put("platform", String.format("android%d", VersionUtils.getSdkVersion()));
                    params.put("version", AppVersionInfo.getVersionName());
                    params.put("vendor", AppVersionInfo.getChannel());
                    params.put("_productId", String.valueOf(AppConfig.getInstance().getProductId()));
                    params.put("_deviceId", String.valueOf(DeviceIdentity.getInstance().getIdHash()));
                    commonParams = params;
                }
            }
        }
        return commonParams;
    }
}
