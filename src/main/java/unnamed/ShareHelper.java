/*
 * Shares the app link and a bundled image to QQ, Qzone and WeChat, and sends an image with text to
 * a chosen app through YtkShareAgent. The QQ and Qzone paths build a Tencent share Bundle that
 * points to an image file on storage, which saveResourceToFile copies out of the app's resources.
 * The WeChat paths decode the same drawable into a Bitmap instead. Entry points such as
 * shareAppToQQ, shareInvite and shareChallenge only supply fixed titles and summaries to the
 * general methods.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.vallenix.ape.zebritz.R;
import com.tencent.tauth.Tencent;
import com.zensazo.android.common.share.YtkShareAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ShareHelper {

    private static final String DEFAULT_SHARE_URL = "http://www.mathapp.example?keyFrom=share";

    public static void shareAppToQQ(Activity activity) {
        String shareTitle = "我在斑马速算等你来PK，快来加入吧！";
        String shareSummary = "每天一刻钟，系统学数学，与全国小朋友一起挑战！";

        shareLinkToQQ(activity, DEFAULT_SHARE_URL, shareTitle, shareSummary);
    }

    public static void shareLinkToQQ(Activity activity, String shareUrl, String shareTitle,
            String shareSummary) {

        Bundle qqShareParams = new Bundle();
        qqShareParams.putInt("req_type", 1);
        qqShareParams.putString("targetUrl", shareUrl);
        qqShareParams.putString("title", shareTitle);
        qqShareParams.putString("summary", shareSummary);

        // The image is optional. If the copy fails, the share goes out without imageLocalUrl.
        File imageFile = saveResourceToFile(activity, R.drawable.zebritz_share);
        if (imageFile != null) {
            qqShareParams
                    .putString("imageLocalUrl", Uri.fromFile(imageFile).getPath());
        }
        // The app name comes from the string resource, so it follows the current locale.
        qqShareParams.putString("appName", AppContext.getResources().getString(R.string.app_name));

        ShareManager shareManager = ShareManager.getInstance();
        Tencent tencent = shareManager.getTencent(activity);
        try {
            tencent.shareToQQ(activity, qqShareParams, null);
        } catch (Throwable e) {
            // Share failures are ignored.
        }
    }

    public static void shareAppToQzone(Activity activity) {
        String title = "我在斑马速算等你来PK，快来加入吧！";
        String summary = "每天一刻钟，系统学数学，与全国小朋友一起挑战！";

        shareLinkToQzone(activity, DEFAULT_SHARE_URL, title, summary);
    }

    public static void shareLinkToQzone(Activity activity, String url, String title,
            String summary) {
        Bundle qZoneParamList = new Bundle();
        qZoneParamList.putInt("req_type", 1);
        qZoneParamList.putString("targetUrl", url);
        qZoneParamList.putString("title", title);
        qZoneParamList.putString("summary", summary);
        // Qzone takes its images as a string list under "imageUrl", and the list holds one path
        // when the copy succeeds.
        File imageFile = saveResourceToFile(activity, R.drawable.zebritz_share);
        if (imageFile != null) {
            ArrayList<String> imageList = new ArrayList<String>();
            imageList.add(Uri.fromFile(imageFile).getPath());
            qZoneParamList.putStringArrayList("imageUrl", imageList);
        }
        qZoneParamList.putInt("cflag", 1);
        ShareManager shareManager = ShareManager.getInstance();
        // Unlike the QQ path, this call is not wrapped in a try block, so any exception from the
        // SDK reaches the caller.
        shareManager.getTencent(activity).shareToQzone(activity, qZoneParamList, null);
    }

    public static File saveResourceToFile(Context context, int resId) {
        // The file name comes from the resource id, so id 12345 gives "res_12345.png". Each call
        // overwrites that file.
        String saveFilePath = getImageDirectory() + "/res_" + resId + ".png";
        Uri imageUri = Uri.parse("android.resource://" + context.getResources()
                .getResourcePackageName(resId) + "/" + context.getResources().getResourceTypeName
                (resId) + "/" + context.getResources().getResourceEntryName(resId));

        // Both streams close on every path, a failed copy too.
        try (InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
             OutputStream outputStream = new FileOutputStream(saveFilePath)) {
            StreamUtils.copy(inputStream, outputStream);
        } catch (Throwable e) {
            Logger.error(ShareHelper.class, e);
            return null;
        }

        return new File(saveFilePath);
    }

    private static String getImageDirectory() {
        // Ensures the image directory exists before the file is opened for writing.
        String directory = StoragePaths.getStorageDir().getAbsolutePath() + "/image";
        DirUtils.ensureDirectory(directory);
        return directory;
    }

    public static void shareInvite(Context context) {
        String shareTitle = "我在斑马速算等你来PK，快来加入吧！";
        String shareSummary = "每天一刻钟，系统学数学，与全国小朋友一起挑战！";
        shareLinkToWeChat(context, DEFAULT_SHARE_URL, shareTitle, shareSummary);
    }

    public static void shareLinkWithTitle(Context context, String url, String title) {
        Bitmap logoBitmap = loadShareBitmap(context);
        // Posts to the timeline with an empty description. Only the title and the image carry the
        // text.
        WeChatShare.shareWebpageToTimeline(url, logoBitmap, title, "");
    }

    public static void shareLinkToWeChat(Context context, String url, String title, String
            content) {
        Bitmap logoBitmap = loadShareBitmap(context);
        WeChatShare.shareWebpageToFriend(url, logoBitmap, title, content);
    }

    public static void shareChallenge(Context context) {
        String shareTitle = "来斑马速算与我PK，一起系统学数学，挑战全国小朋友！";
        shareLinkWithTitle(context, DEFAULT_SHARE_URL, shareTitle);
    }

    private static Bitmap loadShareBitmap(Context context) {
        // BitmapFactory.decodeResource returns null when the drawable cannot be decoded, and that
        // null is passed on to WeChatShare.
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.zebritz_share);
    }

    public static void shareToWeibo(Context context, String packageName, String activityClass) {
        // Always attaches the invite image (withImage true) and passes the fixed text.
        shareWithImage(context, packageName, activityClass, true,
                "我在斑马速算等你来PK，用最快乐的方式系统学数学，快来加入吧！@示例账号 http://short.example/share");
    }

    /**
     * withImage decides whether an image is attached. With no file, the share goes out
     * without an image (uri null).
     */
    public static void shareWithImage(Context context, String packageName, String activityClass, boolean
            withImage, String text) {
        File file = null;
        if (withImage) {
            // file stays null when withImage is false, which gives the same uri-null share as a
            // failed copy.
            file = saveResourceToFile(context, R.drawable.invite_share);
        }
        Uri uri = file != null ? Uri.fromFile(file) : null;
        // Argument order differs from this method: text, uri, package, activity.
        YtkShareAgent.shareImage(context, text, uri, packageName, activityClass);
    }
}
