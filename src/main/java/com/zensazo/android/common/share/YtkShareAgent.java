/*
 * Static helpers for sharing. The QQ and Qzone methods fill a Bundle of parameters and hand it to
 * the Tencent SDK instance that ShareManager holds for the activity. shareImage sends an
 * ACTION_SEND intent straight to one named activity, and reportShare turns a ShareMode into a type
 * string and reports it to DebugClient.
 */
package com.zensazo.android.common.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.tauth.Tencent;
import com.zensazo.android.common.base.activity.YtkActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.DebugClient;
import unnamed.StringUtils;
import unnamed.ShareManager;

public abstract class YtkShareAgent {

    public enum ShareMode {
        MY_COMPUTER,
        QQ,
        QZONE,
        WECHAT,
        WECHAT_TIMELINE,
        COPY,
        EMAIL_PDF,
        OTHER,
        ;
    };

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void shareImageToQQ(final YtkActivity activity, final Uri uri) {
        // A null uri shares nothing; otherwise only uri.getPath() reaches the SDK as the local
        // image location.
        if (uri != null) {
            Bundle params = new Bundle();
            params.putString("imageLocalUrl",
                    uri.getPath());
            // 图片分享
            params.putInt("req_type",
                    5);
            Tencent tencent = ShareManager.getInstance().getTencent(activity);
            // Any Throwable from the SDK call is caught and dropped, so this method returns
            // normally whether or not the share starts; shareToQzone has no such guard.
            try {
                tencent.shareToQQ(activity, params, null);
            } catch (Throwable t) {
            }
        }
    }

    public static void shareToQzone(YtkActivity activity, String title,
                                    String targetUrl, String summary, String imageUrl) {
        Bundle params = new Bundle();
        params.putInt("req_type",
                1);
        params.putString("title", title);
        params.putString("targetUrl", targetUrl);
        // Summary and image are optional: a null value leaves its key out, and the single image
        // URL is wrapped in a one-element list.
        if (summary != null) {
            params.putString("summary", summary);
        }
        if (imageUrl != null) {
            ArrayList<String> imageUrlList = new ArrayList<String>();
            imageUrlList.add(imageUrl);
            params.putStringArrayList("imageUrl",
                    imageUrlList);
        }
        params.putInt("cflag", 1);
        Tencent tencent = ShareManager.getInstance().getTencent(activity);
        tencent.shareToQzone(activity, params, null);
    }

    public static void shareImage(Context context, String content, Uri imagePath,
                                  String activityPackageName, String activityClassName) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        if (StringUtils.isNotBlank(content)) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, imagePath);
        // Setting the class name targets that one activity, so no chooser is shown; the text extra
        // is added only when content is not blank.
        shareIntent.setClassName(activityPackageName, activityClassName);
        context.startActivity(shareIntent);
    }

    public static void reportShare(ShareMode shareMode,
                                   String activityPackageName, String dotName) {
        String type = null;
        // Named modes are checked first, and only a mode that matches none of them, such as OTHER,
        // reaches the package-name test. When nothing matches, no event is reported. For example,
        // QZONE reports type "qzone" under dotName.
        if (shareMode == ShareMode.MY_COMPUTER) {
            type = "computer";
        } else if (shareMode == ShareMode.QQ) {
            type = "qq";
        } else if (shareMode == ShareMode.QZONE) {
            type = "qzone";
        } else if (shareMode == ShareMode.WECHAT) {
            type = "wechatfriends";
        } else if (shareMode == ShareMode.WECHAT_TIMELINE) {
            type = "wechatfriendcircle";
        } else if (shareMode == ShareMode.COPY) {
            type = "copy";
        } else if (shareMode == ShareMode.EMAIL_PDF) {
            type = "email";
        } else if (activityPackageName.equals("com.sina.weibo")) {
            type = "weibo";
        }
        if (type != null) {
            DebugClient.getInstance().reportEvent(dotName, type);
        }
    }
}
