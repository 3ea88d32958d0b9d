/*
 * Loads the build settings from a raw JSON resource the first time getInstance is called. Mode,
 * environment and id questions are answered from that one parsed object. Construction needs
 * AppContext to be initialised. A read failure is rethrown unchecked, so the first caller fails
 * instead of getting partial settings.
 */
package unnamed;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.config.ZebritzConfig;

import java.io.IOException;

/**
 * The build config holder: a ZebritzConfig read once from the settings file res/raw/zebritz_config.json
 * (mode, ids, environment name, channel). DeviceInfo forwards here.
 */
public class AppConfig {

    /**
     * The environment the build runs against; its name picks the network host set.
     */
    public static class Env {
        private final String name;

        Env(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private static AppConfig instance;

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    private final ZebritzConfig config;
    private final Env env;

    private AppConfig() {
        try {
            String json = StreamUtils.readToString(AppContext.getResources().openRawResource(R.raw.zebritz_config));
            config = JsonUtils.fromJson(json, ZebritzConfig.class);
        } catch (IOException e) {
            throw new RuntimeException("cannot read zebritz_config", e);
        }
        // The Env is built once from the parsed settings and keeps that name for the life of the
        // instance.
        env = new Env(config.getEnvName());
    }

    public ZebritzConfig getConfig() {
        return config;
    }

    public Env getEnv() {
        return env;
    }

    /**
     * Mode DEBUG.
     */
    public boolean isDebug() {
        return config.isDebug();
    }

    /**
     * Mode ONLINE.
     */
    public boolean isRelease() {
        // Release and test environment are exact opposites, because both read the same isNotOnline
        // flag.
        return !config.isNotOnline();
    }

    /**
     * DEBUG and TEST builds report to the test Bugly app.
     */
    public boolean isTestEnvironment() {
        return config.isNotOnline();
    }

    /**
     * Crash reporting is off when the settings give no Bugly app id for this environment.
     */
    public boolean isBuglyDisabled() {
        // The id is chosen by environment; for example, a test build with a blank test id reports
        // disabled even when the online id is set.
        String appId = isTestEnvironment() ? config.getBuglyTestAppId() : config.getBuglyAppId();
        return StringUtils.isBlank(appId);
    }

    public int getProductId() {
        return config.getProductId();
    }

    public int getProjectId() {
        return config.getProjectId();
    }
}
