/*
 * Calls must come in order: registerApp, then init, then handleIntent for each returned intent.
 * registerApp needs a non-blank app key, init additionally a context, and until both succeed
 * handleIntent ignores every intent and returns false.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * The app's side of a Weibo share. The Weibo app answers a share by starting WBShareActivity with
 * the result's status code in the intent extras; handleIntent turns such an intent into a
 * ShareResult for the callback.
 */
public class ShareSession {
    public static final String EXTRA_STATUS_CODE = "_weibo_resp_errcode";

    private final Context context;
    private final String appKey;
    private boolean registered;
    private boolean ready;

    /**
     * Package-private, so sessions come from ShareSessionFactory.
     */
    ShareSession(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    /**
     * Registers this app with its Weibo app key. Without a key nothing is registered.
     */
    public boolean registerApp() {
        registered = StringUtils.isNotBlank(appKey);
        return registered;
    }

    /**
     * Readies the session to take answers; only a registered session takes any.
     */
    public void init() {
        // Calling init before registerApp leaves the session unready even if registerApp is called
        // later, until init runs again.
        ready = registered && context != null;
    }

    /**
     * Hands the answer in the intent to the callback. An intent without a status code is no answer:
     * false, and the callback is not called.
     */
    public boolean handleIntent(Intent intent, ShareHandler.ShareCallback callback) {
        if (!ready || intent == null || callback == null || !intent.hasExtra(EXTRA_STATUS_CODE)) {
            return false;
        }
        ShareResult result = new ShareResult();
        // The -1 default applies only when the extra exists but is not an int, since hasExtra was
        // checked above.
        result.statusCode = intent.getIntExtra(EXTRA_STATUS_CODE, -1);
        callback.onShareResult(result);
        return true;
    }
}
