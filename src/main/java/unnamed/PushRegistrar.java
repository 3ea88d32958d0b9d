/*
 * Registers with the Mi push service once per process, using the app id and key from AppConfig.
 * The static flag makes later calls no-ops.
 */
package unnamed;

import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Register push service.
 */
public class PushRegistrar {

    private static boolean registered = false;

    public static void register() {
        if (!registered) {
            // Register for Mi push service.
            MiPushClient.registerPush(AppContext.getContext(),
                    AppConfig.getInstance().getConfig().getMiServiceAppId(),
                    AppConfig.getInstance().getConfig().getMiServiceAppKey());

            registered = true;
        }
    }

}
