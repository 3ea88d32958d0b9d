/*
 * Runs the account login and trial-registration flows against the server APIs. login sends the
 * credentials. On success it records the account, keeps any trial user's id and keypoint stats,
 * installs the logged-in user, syncs web cookies, pings, sends the push device key, and then
 * fetches the profile in loadProfileAfterLogin. A fetched profile completes the flow through
 * callback.onSuccess. A 404 for an account that differs from the earlier trial user goes to
 * putKeypointStats, which uploads that trial's saved stats. registerTrial creates a trial account
 * named from the device hash and the time, and sets it up the same way without a profile fetch.
 */
package unnamed;

import android.support.annotation.Nullable;

import com.vallenix.ape.zebritz.api.ApeApi;
import com.vallenix.ape.zebritz.api.ZebritzApi;
import com.vallenix.ape.zebritz.data.Profile;
import com.vallenix.ape.zebritz.data.UserKeypointStat;
import com.vallenix.ape.zebritz.data.account.User;
import com.vallenix.ape.zebritz.notify.MiPushMessageReceiver;
import com.zensazo.android.common.network.exception.HttpStatusException;

import java.util.List;

public class LoginHelper {

    public interface LoginCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Login request methods
     */
    public static void login(final PageHost lifecycle,
            final String account, String password,
            final LoginCallback callback) {
        // The call is bound to lifecycle. getPageClass supplies LoginPage as the page class to the
        // ApiCallback base.
        ApeApi.buildLoginCall(account, password).call(lifecycle, new ApiCallback<User>() {
            @Nullable
            @Override
            public Class<? extends BasePage> getPageClass() {
                return LoginPage.class;
            }

            @Override
            public void onFailure(@Nullable Throwable error) {
                super.onFailure(error);

                // Only HTTP status errors get a toast here. Other errors are left to
                // super.onFailure, and callback is not called on any login failure.
                if (error instanceof HttpStatusException) {
                    // Maps status codes to toasts. 400, 401, 404 and 412 mean a wrong verification
                    // code, 403 means too many attempts, 408 means an expired code, and any other
                    // status shows a generic login failure.
                    switch (((HttpStatusException) error).getStatusCode()) {
                        case 404:
                        case 412:
                        case 400:
                        case 401:
                            Toast.showToastWithFlag("验证码不正确", false);
                            break;
                        case 403:
                            Toast.showToastWithFlag("帐号访问过于频繁，请稍后再试", false);
                            break;
                        case 408:
                            Toast.showToastWithFlag("验证码已过期，请重新获取验证码", false);
                            break;
                        default:
                            Toast.showToastWithFlag("登录失败", false);
                            break;
                    }
                }
            }

            @Override
            public void onSuccess(@Nullable User user) {
                super.onSuccess(user);

                SingletonInstance.getInstance().logEvent("Register", "registerSuccess");

                // Record current login account.
                UserManager.getInstance().setAccount(account);

                // Check if need to upload keypoint data to server.
                int userId = -1;
                List<UserKeypointStat> kpStats = null;
                // userId stays -1 and kpStats stays null unless a trial user exists. Both are read
                // before clearTrialUser runs and before setUser installs the new user.
                boolean needUpload = UserManager.getInstance().isTrialUser();
                if (needUpload) {
                    userId = UserManager.getInstance().getTrialUserId();
                    kpStats = KeypointStatStore.getInstance().getAllStats();
                    UserManager.getInstance().clearTrialUser();
                }

                // Set logged-in user.
                UserManager.getInstance().setUser(user);

                // Sync webview cookies.
                WebCookieSync.syncCookies();

                // ping returns early while UserManager reports user id -1, so it runs after
                // setUser.
                PingScheduler.ping();
                MiPushMessageReceiver.sendPushDeviceKeyIfNeeded(AppContext.getContext());

                // Hands on the trial id and stats so a 404 on the profile can still upload them.
                loadProfileAfterLogin(lifecycle, user, callback, userId, kpStats);
            }
        });
    }

    private static void loadProfileAfterLogin(final PageHost lifecycle,
            final User user,
            final LoginCallback callback, final int userId,
            final List<UserKeypointStat> kpStats) {
        ZebritzApi.buildGetUserProfileCall().call(lifecycle, new ApiCallback<Profile>() {
            @Nullable
            @Override
            public Class<? extends BasePage> getPageClass() {
                return LoginPage.class;
            }

            @Override
            public void onFailure(@Nullable Throwable error) {
                super.onFailure(error);

                // Only HTTP status errors are handled here. Other error types get only the base
                // handling, and the callback is not told.
                if (error instanceof HttpStatusException) {
                    switch (((HttpStatusException) error).getStatusCode()) {
                        case 404:
                            // Keypoint stats of a different previous user are uploaded
                            // to the logged-in account.
                            if (userId != -1 && userId != user.getId() && !kpStats.isEmpty()) {
                                // The && chain short-circuits, so kpStats, which is null without a
                                // trial user, is only touched once userId is not -1. The upload
                                // needs a trial id different from the logged-in id and a non-empty
                                // stats list.
                                putKeypointStats(callback, kpStats);
                            } else {
                                onLoginFailed();
                            }
                            break;
                        default:
                            Toast.showToastWithFlag("获取用户信息错误", false);
                            break;
                    }
                }
            }

            @Override
            public void onSuccess(@Nullable Profile profile) {
                super.onSuccess(profile);

                // A successful reply with a null profile is handled like a failure.
                if (profile != null) {
                    // Save user profile.
                    UserManager.getInstance().setProfile(profile);
                    Toast.showToastWithFlag("登录成功", true);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    onLoginFailed();
                }
            }

            private void onLoginFailed() {
                callback.onFailure();
            }
        });
    }

    private static void putKeypointStats(final LoginCallback callback,
            final List<UserKeypointStat> kpStats) {
        // Enqueued without the page lifecycle, so the upload is not tied to LoginPage.
        ZebritzApi.buildPutUserKeypointStatsCall(kpStats).enqueue(new ApiCallback<Void>() {
            @Override
            public void onSuccess(@Nullable Void model) {
                super.onSuccess(model);

                // After the upload, marks the stats as fetched and loads the same list into the
                // local store, so the server and the device hold the same entries.
                UserStatePrefs.getInstance().setUserFetchedKeypointStats(true);
                KeypointStatStore.getInstance().loadStats(kpStats);

                callback.onFailure();
            }

            @Override
            public void onFailure(@Nullable Throwable error) {
                super.onFailure(error);
                Logger.error(LoginHelper.class, error);

                callback.onFailure();
            }
        });
    }

    /**
     * Registers a trial user named from the device id hash and the current time (ms).
     */
    public static void registerTrial(final PageHost lifecycle,
            final LoginCallback callback) {
        // %d prints each long in full, including a minus sign for a negative hash. An id hash of
        // 42 at time 1000 gives "ape-42-1000".
        String ape_name = String.format("ape-%d-%d", DeviceIdentity.getInstance().getIdHash(),
                System.currentTimeMillis());
        ApeApi.buildTrialRegisterCall(ape_name).enqueue(new ApiCallback<User>() {
            @Override
            public void onSuccess(@Nullable User user) {
                super.onSuccess(user);
                // Save trial user.
                UserManager.getInstance().setTrialUser(user);

                // Sync webview cookies.
                WebCookieSync.syncCookies();

                PingScheduler.ping();
                MiPushMessageReceiver.sendPushDeviceKeyIfNeeded(AppContext.getContext());

                // Only a successful trial registration reaches the callback.
                callback.onSuccess();
            }

            @Override
            public void onFailure(@Nullable Throwable error) {
                super.onFailure(error);
                // On failure it shows a network-error toast only, and the callback is never
                // called.
                Toast.showToastWithFlag("网络错误", false);
            }
        });
    }

}
