package unnamed;

import com.vallenix.ape.zebritz.config.ZebritzConfig;

/**
 * AppConfig under the names the API and push code use.
 */
public class AppConfig2 {

    private static AppConfig2 instance;

    public static AppConfig2 getInstance() {
        if (instance == null) {
            synchronized (AppConfig2.class) {
                if (instance == null) {
                    instance = new AppConfig2();
                }
            }
        }
        return instance;
    }

    private AppConfig2() {
    }

    public int getProjectId() {
        return AppConfig.getInstance().getProjectId();
    }

    public int getProductId() {
        return AppConfig.getInstance().getProductId();
    }

    public ZebritzConfig getConfig() {
        return AppConfig.getInstance().getConfig();
    }
}
