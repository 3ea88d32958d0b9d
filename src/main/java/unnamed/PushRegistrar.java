package unnamed;

import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Register push service.
 */
public class PushRegistrar {

    /**
     * Kept in memory only, so registerPush runs once per process.
     */
    private static boolean registered = false;

    public static void register() {
        if (!registered) {
            // Register for Mi push service.
            MiPushClient.registerPush(AppContext.getAppContext(),
                    AppConfig2.getInstance().getConfig().getMiServiceAppId(),
                    AppConfig2.getInstance().getConfig().getMiServiceAppKey());

            registered = true;
        }
    }

}
