/*
 * Carries out the share panel's actions for the result page. Each channel logs a click, renders
 * the share image through the fragment into a PNG file, passes that file to its target and then
 * calls onCancel to close the page. Qzone instead uploads the file and leaves the share and the
 * closing to ImageUploadCallback. The rendered bitmap is stored on the fragment, so the WeChat
 * channels can reuse it as a thumbnail.
 */
package unnamed;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.vallenix.ape.zebritz.frog.ZebritzFrogData;
import com.vallenix.ape.zebritz.ui.ShareView;
import com.zensazo.android.common.ape.api.ApeGalleryApi;
import com.zensazo.android.common.share.YtkShareAgent;

import java.io.File;

class ShareListener extends ShareView.ShareDelegate {
    final ResultShareFragment fragment;

    ShareListener(ResultShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel() {
        logClick("cancel");
        // Closes through a back press, which the fragment's handler consumes by dismissing the
        // page.
        fragment.getYtkActivity().onBackPressed();
    }

    @Override
    public void shareToQq() {
        logClick("qq");
        File file = getShareFile();
        if (file != null) {
            YtkShareAgent.shareImageToQQ(fragment.getYtkActivity(), Uri.fromFile(file));
        }
        onCancel();
    }

    @Override
    public void shareToQzone() {
        logClick("qzone");
        ImageUploadCallback callback = new ImageUploadCallback(this);
        File file = getShareFile();
        if (file != null) {
            // No onCancel here, because ImageUploadCallback closes the page once the upload
            // finishes.
            ApeGalleryApi.buildUploadPublicImageCall(file).call(fragment.getYtkActivity(), callback);
        }
    }

    @Override
    public void shareToWechat() {
        logClick("wechat");
        File file = getShareFile();
        if (file != null) {
            // getShareBitmap runs only after getShareFile has returned a file, so
            // fragment.shareBitmap has just been rendered.
            WeChatShare.shareImageToFriend(Uri.fromFile(file), fragment.getShareText(), getShareBitmap());
        }
        onCancel();
    }

    @Override
    public void shareToWechatTimeline() {
        logClick("wechatCircle");
        File file = getShareFile();
        if (file != null) {
            WeChatShare.shareImageToTimeline(Uri.fromFile(file), fragment.getShareText(), getShareBitmap());
        }
        onCancel();
    }

    @Override
    public void shareToOther(String packageName, String activityClass) {
        logClick("weibo");
        File file = getShareFile();
        if (file != null) {
            // The "@" text replaces the empty url in buildShareText, so it appears before the
            // trailing address.
            YtkShareAgent.shareImage(fragment.getActivity(), fragment.buildShareText("@星河算术"),
                    Uri.fromFile(file), packageName, activityClass);
        }
        onCancel();
    }

    @Override
    public void copyLink() {
        logClick("download");
        super.copyLink();
        File dst = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        DirUtils.ensureDirectory(dst);
        // Saves to the public Pictures directory as "<current millis>.png", which keeps repeated
        // saves from overwriting each other.
        File file = saveBitmapTo(dst.getAbsolutePath() + "/" + System.currentTimeMillis() + ".png");
        if (file != null) {
            Toast.showToast("保存成功");
            // The scan makes the new file visible to gallery apps without waiting for a full media
            // rescan.
            scanMedia(file);
        }
        onCancel();
    }

    private void scanMedia(File file) {
        MediaScannerConnection.scanFile(fragment.getActivity(),
                new String[] {file.getAbsolutePath()}, null, null);
    }

    @Override
    public String getBaseDirectory() {
        return "";
    }

    private File getShareFile() {
        return saveBitmapTo(CaptureHelper.newCaptureFilePath());
    }

    /**
     * Renders the image again on every call. It returns null after an error toast when rendering
     * fails, or without a toast when saving the PNG fails.
     */
    private File saveBitmapTo(String filePath) {
        File file = null;
        try {
            fragment.shareBitmap = fragment.createShareBitmap();
        } catch (OutOfMemoryError e) {
            Logger.error(this, e);
            Toast.showToastWithFlag("分享内容过多", false);
            return file;
        } catch (Throwable e) {
            Logger.error(this, e);
            Toast.showToastWithFlag("分享发生了一点问题", false);
            return file;
        }

        if (CaptureHelper.saveBitmapAsPng(fragment.shareBitmap, filePath)) {
            file = new File(filePath);
        }

        return file;
    }

    // Tall images are cropped to a square from the top for the thumbnail
    private Bitmap getShareBitmap() {
        // An image narrower than 0.6 of its height is cropped to a top square. For example,
        // 720x1440 (0.5) becomes 720x720, while 720x1000 (0.72) is used whole.
        return fragment.shareBitmap.getWidth() * 1f / fragment.shareBitmap.getHeight() < 0.6f ?
                Bitmap.createBitmap(fragment.shareBitmap, 0, 0, fragment.shareBitmap.getWidth(), fragment.shareBitmap.getWidth()) :
                fragment.shareBitmap;
    }

    private void logClick(String type) {
        // Each click is tagged with the page's keyPoint and share type, the same extras as the
        // page's enter event.
        new ZebritzFrogData("/click", "ResultShare", type)
                .extra("keyPoint", fragment.keyPoint)
                .extra("resultShareType", fragment.getShareType())
                .log();
    }
}
