/*
 * Handles the upload of the share image for the Qzone channel. Success shares the image's public
 * URL with the page's share text, and failure shows a toast.
 */
package unnamed;

import android.support.annotation.Nullable;

import com.zensazo.android.common.ape.api.ApeGalleryApi;
import com.zensazo.android.common.ape.data.ImageMeta;
import com.zensazo.android.common.share.YtkShareAgent;

class ImageUploadCallback extends ApiCallback<ImageMeta> {
    final ShareListener listener;

    ImageUploadCallback(ShareListener listener) {
        this.listener = listener;
    }

    @Override
    public Class<? extends BasePage> getPageClass() {
        return LoginPage.class;
    }

    @Override
    public void onSuccess(@Nullable ImageMeta imageMeta) {
        super.onSuccess(imageMeta);
        String url = ApeGalleryApi.getPublicImageUrl(imageMeta.getImageId());
        YtkShareAgent.shareToQzone(listener.fragment.getYtkActivity(),
                listener.fragment.getShareText(),
                url, null, url);
        // Closes the page only once the upload has settled, because shareToQzone does not call
        // onCancel itself. onCancel also logs a cancel click before backing out.
        listener.onCancel();
    }

    @Override
    public void onFailure(@Nullable Throwable e) {
        super.onFailure(e);
        Toast.showToastWithFlag("分享失败", false);
        // Failure also closes the page, so the user is not left on it after the toast.
        listener.onCancel();
    }

}
