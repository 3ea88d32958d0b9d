/*
 * Exposes app-wide settings as typed getters and setters over one shared PrefTable, the common
 * prefs of AppDatabase. Every accessor fetches that table through getPrefs on each call and passes
 * it, with a fixed string key, to the PrefTableHelper base methods. Primitives and strings go
 * through getInt, getBoolean, getLong and getString, objects through getJsonable with their class,
 * and the promotion list through getJsonList with a Gson TypeToken. The key strings are the stored
 * names, so renaming one leaves values saved under the old key unread.
 */
package unnamed;

import com.vallenix.ape.zebritz.data.Profile;
import com.vallenix.ape.zebritz.data.Promotion;
import com.vallenix.ape.zebritz.data.VersionInfo;
import com.vallenix.ape.zebritz.data.account.User;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class AppSettings extends PrefTableHelper {

    /**
     * Created lazily by getInstance; the private constructor keeps any other code from making a
     * second instance.
     */
    private static AppSettings instance;

    /**
     * The null check outside the lock skips locking once the instance exists. The second check
     * inside stops two threads that both saw null from each creating one.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings();
                }
            }
        }
        return instance;
    }

    /**
     * Looked up on every access instead of being held in a field, so the settings follow whatever
     * table AppDatabase returns at that moment.
     */
    private PrefTable getPrefs() {
        return AppDatabase.getInstance().getCommonPrefs();
    }

    private AppSettings() {
    }

    public int getVersion() {
        return getInt(getPrefs(), "version", 0);
    }

    public void setVersion(int version) {
        setInt(getPrefs(), "version", version);
    }

    public String getUserAccount() {
        return getString(getPrefs(), "user.account");
    }

    public void setUserAccount(String account) {
        setString(getPrefs(), "user.account", account);
    }

    /**
     * The logged-in account lives under login.user, apart from the trial account under
     * login.trial.user. Each has its own clear method that removes only its key, so the two can be
     * cleared independently.
     */
    public User getLoginUser() {
        return getJsonable(getPrefs(), "login.user", User.class);
    }

    public void setLoginUser(User user) {
        setJsonable(getPrefs(), "login.user", user);
    }

    public void clearLoginUser() {
        removeKey(getPrefs(), "login.user");
    }

    public User getTrialUser() {
        return getJsonable(getPrefs(), "login.trial.user", User.class);
    }

    public void setTrialUser(User user) {
        setJsonable(getPrefs(), "login.trial.user", user);
    }

    public void clearTrialUser() {
        removeKey(getPrefs(), "login.trial.user");
    }

    public Profile getUserProfile() {
        return getJsonable(getPrefs(), "user.profile", Profile.class);
    }

    public void setUserProfile(Profile profile) {
        setJsonable(getPrefs(), "user.profile", profile);
    }

    public void clearUserProfile() {
        removeKey(getPrefs(), "user.profile");
    }

    /**
     * Sound defaults to on: a fresh install with no stored value reads true, while every other
     * flag here defaults to false.
     */
    public boolean isSoundEnabled() {
        return getBoolean(getPrefs(), "sound.enabled", true);
    }

    public void setSoundEnabled(boolean enabled) {
        setBoolean(getPrefs(), "sound.enabled", enabled);
    }

    public boolean isGuideShown() {
        return getBoolean(getPrefs(), "guide.shown", false);
    }

    public void setGuideShown(boolean shown) {
        setBoolean(getPrefs(), "guide.shown", shown);
    }

    /**
     * The praise play count, praise shown flag and declined count are plain stored values. Nothing
     * here increments them, so callers read, change and write them back.
     */
    public int getPraisePlayCount() {
        return getInt(getPrefs(), "praise.play.count", 0);
    }

    public void setPraisePlayCount(int count) {
        setInt(getPrefs(), "praise.play.count", count);
    }

    public boolean isPraiseShown() {
        return getBoolean(getPrefs(), "praise.shown", false);
    }

    public void setPraiseShown(boolean shown) {
        setBoolean(getPrefs(), "praise.shown", shown);
    }

    public int getPraiseDeclinedCount() {
        return getInt(getPrefs(), "praise.declined.count", 0);
    }

    public void setPraiseDeclinedCount(int count) {
        setInt(getPrefs(), "praise.declined.count", count);
    }

    public VersionInfo getVersionInfo() {
        return getJsonable(getPrefs(), "version.info", VersionInfo.class);
    }

    public void setVersionInfo(VersionInfo version) {
        setJsonable(getPrefs(), "version.info", version);
    }

    public void clearVersionInfo() {
        removeKey(getPrefs(), "version.info");
    }

    /**
     * Stored as a long and read as 0 when absent, which is earlier than any real timestamp.
     */
    public long getLastTimeCheckUpdate() {
        return getLong(getPrefs(), "last.time.check.update", 0);
    }

    public void setLastTimeCheckUpdate(long time) {
        setLong(getPrefs(), "last.time.check.update", time);
    }

    public String getUpdateDialogShownVersion() {
        return getString(getPrefs(), "update.dialog.shown.version");
    }

    public void setUpdateDialogShownVersion(String versionName) {
        setString(getPrefs(), "update.dialog.shown.version", versionName);
    }

    public String getPushDeviceKey() {
        return getString(getPrefs(), "push.device.key");
    }

    public void setPushDeviceKey(String key) {
        setString(getPrefs(), "push.device.key", key);
    }

    /**
     * The anonymous TypeToken subclass keeps the List<Promotion> element type at runtime, so the
     * stored JSON array is rebuilt as Promotion objects; the setter passes the same token.
     */
    public List<Promotion> getPromotions() {
        return getJsonList(getPrefs(), "promotions", new TypeToken<List<Promotion>>() {});
    }

    public void setPromotions(List<Promotion> promotions) {
        setJsonList(getPrefs(), "promotions", promotions, new TypeToken<List<Promotion>>() {});
    }

    public long getLastCheckPromotionTime() {
        return getLong(getPrefs(), "last.check.promotion.time", 0);
    }

    public void setLastCheckPromotionTime(long time) {
        setLong(getPrefs(), "last.check.promotion.time", time);
    }

    public boolean isPromotionNew() {
        return getBoolean(getPrefs(), "promotion.new", false);
    }

    public void setPromotionNew(boolean value) {
        setBoolean(getPrefs(), "promotion.new", value);
    }

    public int getPlayCount() {
        return getInt(getPrefs(), "play.count", 0);
    }

    public void setPlayCount(int count) {
        setInt(getPrefs(), "play.count", count);
    }

    /**
     * One flag per demand, keyed by appending the id: demand 7 uses demand.share.shown.7, so flags
     * for different ids never collide.
     */
    public boolean isDemandShareShown(int demandId) {
        return getBoolean(getPrefs(), "demand.share.shown." + demandId, false);
    }

    public void setDemandShareShown(int demandId, boolean shown) {
        setBoolean(getPrefs(), "demand.share.shown." + demandId, shown);
    }

    // 对战页首次引导
    public boolean isPkGuideShown() {
        return getBoolean(getPrefs(), "pk.guide.shown", false);
    }

    public void setPkGuideShown(boolean shown) {
        setBoolean(getPrefs(), "pk.guide.shown", shown);
    }
}
