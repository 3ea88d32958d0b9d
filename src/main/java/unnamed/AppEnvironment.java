package unnamed;

import com.vallenix.ape.zebritz.config.ZebritzConfig;

/**
 * AppConfig under the names the crash-report setup uses.
 */
public class AppEnvironment {

    private static AppEnvironment instance;

    public static AppEnvironment getInstance() {
        if (instance == null) {
            synchronized (AppEnvironment.class) {
                if (instance == null) {
                    instance = new AppEnvironment();
                }
            }
        }
        return instance;
    }

    private AppEnvironment() {
    }

    public boolean isBuglyDisabled() {
        return AppConfig.getInstance().isBuglyDisabled();
    }

    public boolean isTestEnvironment() {
        return AppConfig.getInstance().isTestEnvironment();
    }

    public ZebritzConfig getBuildConfig() {
        return AppConfig.getInstance().getConfig();
    }
}
