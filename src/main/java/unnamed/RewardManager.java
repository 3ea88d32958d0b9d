/*
 * Lazily created singleton over the common prefs table from AppDatabase; it reads the pending
 * reward with a default of 0 and removes its key once shown.
 */
package unnamed;

/**
 * The reward waiting to be shown on the stage screen, kept in the common prefs. 0 means none.
 */
public class RewardManager extends PrefTableHelper {

    private static final String KEY_PENDING_REWARD = "reward.pending";

    private static RewardManager instance;

    public static RewardManager getInstance() {
        if (instance == null) {
            synchronized (RewardManager.class) {
                if (instance == null) {
                    instance = new RewardManager();
                }
            }
        }
        return instance;
    }

    private RewardManager() {
    }

    private PrefTable getPrefs() {
        return AppDatabase.getInstance().getCommonPrefs();
    }

    public int getPendingReward() {
        return getInt(getPrefs(), KEY_PENDING_REWARD, 0);
    }

    /**
     * Clears the pending reward if it is still the one shown.
     */
    public void markRewardShown(int reward) {
        // Comparing before removing lets a newer reward stored after the dialog opened survive:
        // marking 5 shown while 8 is pending leaves 8 in place.
        if (getPendingReward() == reward) {
            removeKey(getPrefs(), KEY_PENDING_REWARD);
        }
    }
}
