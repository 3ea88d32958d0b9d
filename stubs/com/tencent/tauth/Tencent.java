package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for QQ's open SDK class com.tencent.tauth.Tencent, which no registry serves. No QQ
 * app exists here, so by default QQ is "not installed" and every share is refused. A test
 * installs QQ with {@link #setQQInstalled(boolean)}; the share parameters QQ accepted last are
 * then {@link #getLastQQShare()} and {@link #getLastQzoneShare()}.
 *
 * <p>Parameters are checked: "req_type" 5 (image) needs "imageLocalUrl"; "req_type"
 * 1 (link) needs "targetUrl" and "title"; Qzone takes links only.
 */
public class Tencent {

    private static final int SHARE_TYPE_LINK = 1;
    private static final int SHARE_TYPE_IMAGE = 5;

    private static boolean qqInstalled;
    private static Bundle lastQQShare;
    private static Bundle lastQzoneShare;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Stand-in only: installs (true) or removes (false) the QQ app.
     */
    public static void setQQInstalled(boolean installed) {
        qqInstalled = installed;
    }

    /**
     * Stand-in only: a copy of the parameters of the last share to a QQ friend, or null.
     */
    public static Bundle getLastQQShare() {
        return lastQQShare;
    }

    /**
     * Stand-in only: a copy of the parameters of the last share to Qzone, or null.
     */
    public static Bundle getLastQzoneShare() {
        return lastQzoneShare;
    }

    /**
     * Stand-in only: forgets the shares kept so far.
     */
    public static void clearLastShares() {
        lastQQShare = null;
        lastQzoneShare = null;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String error = check(params, false);
        if (error != null) {
            if (listener != null) {
                listener.onError(error);
            }
            return;
        }
        lastQQShare = new Bundle(params);
        if (listener != null) {
            listener.onComplete(lastQQShare);
        }
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        String error = check(params, true);
        if (error != null) {
            if (listener != null) {
                listener.onError(error);
            }
            return;
        }
        lastQzoneShare = new Bundle(params);
        if (listener != null) {
            listener.onComplete(lastQzoneShare);
        }
    }

    /**
     * Null when QQ takes these parameters, else why not.
     */
    private static String check(Bundle params, boolean qzone) {
        if (!qqInstalled) {
            return "QQ is not installed";
        }
        if (params == null) {
            return "no parameters";
        }
        int type = params.getInt("req_type", SHARE_TYPE_LINK);
        if (type == SHARE_TYPE_IMAGE && !qzone) {
            return isEmpty(params.getString("imageLocalUrl")) ? "no imageLocalUrl" : null;
        }
        if (type != SHARE_TYPE_LINK) {
            return "unsupported req_type " + type;
        }
        if (isEmpty(params.getString("targetUrl"))) {
            return "no targetUrl";
        }
        if (isEmpty(params.getString("title"))) {
            return "no title";
        }
        return null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
