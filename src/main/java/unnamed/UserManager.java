/*
 * A lazily created singleton that loads all four values from AppSettings once, in its constructor,
 * then serves them from memory. Each setter writes the field and AppSettings together, storing
 * non-null values and clearing null ones, and the user, trial user and profile setters then clear
 * KeypointStatStore's cache and notify listeners in registration order. setAccount is the
 * exception: it persists without notifying.
 */
package unnamed;

import com.vallenix.ape.zebritz.data.Profile;
import com.vallenix.ape.zebritz.data.account.User;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The current user: the phone-login user, the trial user, the profile and the login account.
 * Each is kept in memory and persisted through AppSettings ("login.user", "login.trial.user",
 * "user.profile", "user.account").
 * <p>
 * Every change of the user or the profile clears KeypointStatStore's cache and tells the
 * UserChangeListeners.
 */
public class UserManager {

    public interface UserChangeListener {
        void onUserChanged();
    }

    private static UserManager instance;

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    /**
     * The phone-login user; non-null means logged in, and it takes precedence over the trial user
     * in getUserId.
     */
    private User user;
    private User trialUser;
    private Profile profile;
    /**
     * Preferred over the user's phone by getPhone when non-empty.
     */
    private String account;

    /**
     * Copy-on-write, so a listener may remove itself inside onUserChanged without breaking the
     * loop.
     */
    private final List<UserChangeListener> listeners = new CopyOnWriteArrayList<UserChangeListener>();

    private UserManager() {
        AppSettings settings = AppSettings.getInstance();
        user = settings.getLoginUser();
        trialUser = settings.getTrialUser();
        profile = settings.getUserProfile();
        account = settings.getUserAccount();
    }

    /**
     * The login user's id, else the trial user's id, else -1.
     */
    public int getUserId() {
        // Example: with both a login user and a trial user the login user's id wins; with neither
        // the result is -1.
        if (user != null) {
            return user.getId();
        }
        if (trialUser != null) {
            return trialUser.getId();
        }
        return -1;
    }

    /**
     * True for a phone login only, not for a trial user.
     */
    public boolean isLoggedIn() {
        return user != null;
    }

    public boolean isTrialUser() {
        return trialUser != null;
    }

    public boolean hasUserAccount() {
        // True for either kind of user, so a trial user counts as having an account even though
        // isLoggedIn is false.
        return isLoggedIn() || isTrialUser();
    }

    /**
     * Logged in with a profile.
     */
    public boolean isUserReady() {
        return isLoggedIn() && getProfile() != null;
    }

    public User getUser() {
        return user;
    }

    /**
     * A null user logs out.
     */
    public void setUser(User user) {
        // Memory is updated before persistence and notification, so listeners already see the new
        // user.
        this.user = user;
        if (user != null) {
            AppSettings.getInstance().setLoginUser(user);
        } else {
            AppSettings.getInstance().clearLoginUser();
        }
        notifyUserChanged();
    }

    /**
     * -1 when there is no trial user.
     */
    public int getTrialUserId() {
        return trialUser != null ? trialUser.getId() : -1;
    }

    public void setTrialUser(User trialUser) {
        this.trialUser = trialUser;
        if (trialUser != null) {
            AppSettings.getInstance().setTrialUser(trialUser);
        } else {
            AppSettings.getInstance().clearTrialUser();
        }
        // Notifies even when the trial user was already null, so clearTrialUser always fires the
        // listeners.
        notifyUserChanged();
    }

    public void clearTrialUser() {
        setTrialUser(null);
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
        // Passed to AppSettings as is, null included, and listeners are not told.
        AppSettings.getInstance().setUserAccount(account);
    }

    /**
     * The saved login account, else the login user's phone, else null.
     */
    public String getPhone() {
        // An empty saved account falls through to the user's phone, as a null one does.
        if (StringUtils.isNotEmpty(account)) {
            return account;
        }
        return user != null ? user.getPhone() : null;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
        if (profile != null) {
            AppSettings.getInstance().setUserProfile(profile);
        } else {
            AppSettings.getInstance().clearUserProfile();
        }
        notifyUserChanged();
    }

    /**
     * The per-user debug flag for analytics; no source sets one.
     */
    public Boolean getUserFlag() {
        return null;
    }

    public void addListener(UserChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UserChangeListener listener) {
        listeners.remove(listener);
    }

    private void notifyUserChanged() {
        // Cleared first, before any listener is called.
        KeypointStatStore.getInstance().clearCache();
        for (UserChangeListener listener : listeners) {
            listener.onUserChanged();
        }
    }
}
