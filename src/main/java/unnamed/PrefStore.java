package unnamed;

/**
 * The version and prompt-counter part of AppSettings under the names the upgrade check uses.
 */
public class PrefStore {

    private static PrefStore instance;

    public static PrefStore getInstance() {
        if (instance == null) {
            synchronized (PrefStore.class) {
                if (instance == null) {
                    instance = new PrefStore();
                }
            }
        }
        return instance;
    }

    private PrefStore() {
    }

    /**
     * The version code saved by the last run, 0 on a first install.
     */
    public int getSavedVersionCode() {
        return AppSettings.getInstance().getVersion();
    }

    public void setSavedVersionCode(int versionCode) {
        AppSettings.getInstance().setVersion(versionCode);
    }

    /**
     * Sets the prompt counter (the one PromptCounter counts missions with).
     */
    public void resetCounter(int count) {
        AppSettings.getInstance().setPraisePlayCount(count);
    }
}
