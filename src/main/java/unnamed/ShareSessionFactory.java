/*
 * Static entry to ShareSession's package-private constructor; the session still needs registerApp
 * and init before use.
 */
package unnamed;

import android.content.Context;

/**
 * Creates the Weibo share session of an app key.
 */
public class ShareSessionFactory {

    public static ShareSession create(Context context, String appKey) {
        return new ShareSession(context, appKey);
    }
}
