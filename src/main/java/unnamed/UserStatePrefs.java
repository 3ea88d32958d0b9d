/*
 * Singleton accessor for per-user flags stored in the indexed user-preference table. Every read
 * and write is keyed by the current user id from getIndexKey, so the values follow whichever user
 * is logged in. Grow-dialog flags get a separate key for each grade.
 */
package unnamed;

/**
 * 该 Prefs 每次用户切换后会自动切换到该用户的 pref 中
 */
public class UserStatePrefs extends IndexedPrefHelper {

    private static UserStatePrefs instance = null;

    private UserStatePrefs() {
    }

    public static UserStatePrefs getInstance() {
        if (instance == null) {
            synchronized (UserStatePrefs.class) {
                if (instance == null) {
                    instance = new UserStatePrefs();
                }
            }
        }
        return instance;
    }

    @Override
    protected int getIndexKey() {
        return UserManager.getInstance().getUserId();
    }

    private PrefIdTable getPrefs() {
        return AppDatabase.getInstance().getUserPrefs();
    }

    // 用户是否已经获取关键点通关状态
    private static final String USER_FETCHED_KEYPOINT_STATS = "user_fetched_keypoint_stats";
    public boolean isUserFetchedKeypointStats() {
        return getIndexedBoolean(getPrefs(), USER_FETCHED_KEYPOINT_STATS, false);
    }
    public void setUserFetchedKeypointStats(boolean fetched) {
        setIndexedBoolean(getPrefs(), USER_FETCHED_KEYPOINT_STATS, fetched);
    }

    // 是否显示升级
    private static final String GROW_DIALOG_SHOWN = "grow_dialog_shown_grade_";
    public boolean isGrowDialogShown(int grade) {
        // The grade is appended to the prefix, so grade 3 uses "grow_dialog_shown_grade_3". After
        // clearGrowDialogShown removes that entry, reads fall back to false.
        return getIndexedBoolean(getPrefs(), GROW_DIALOG_SHOWN + grade, false);
    }
    public void setGrowDialogShown(int grade, boolean dialogShown) {
        setIndexedBoolean(getPrefs(), GROW_DIALOG_SHOWN + grade, dialogShown);
    }
    public void clearGrowDialogShown(int grade) {
        removeIndexed(getPrefs(), GROW_DIALOG_SHOWN + grade);
    }
}
