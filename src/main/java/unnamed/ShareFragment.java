/*
 * Concrete share panel for a link: the host sets the mode, the frog page tag and the Content
 * before show adds it through ResultShareFragment. Once the panel's activity exists, bindShareView
 * sets the copy icon and hides the public channels, then the delegate built here turns each
 * channel tap into a click log, a ShareHelper or share-agent call with the content's fields, and a
 * cancel that closes the panel through the back handler.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.ui.ShareView;
import com.zensazo.android.common.share.YtkShareAgent;

/**
 * Share panel for a page's link (WebActivity): each channel shares the content's url with its
 * title and description, then the panel closes. Private content goes to friends only (QQ and
 * WeChat friends).
 */
public class ShareFragment extends SharePanelFragment {
    /**
     * Shares the link; the copy channel copies it.
     */
    public static final int MODE_LINK = 0;

    /**
     * Only MODE_LINK (0) is acted on; any other value keeps the default copy icon and makes the
     * copy channel just close the panel.
     */
    private int mode;
    /**
     * Must be set before the panel's activity is created: bindShareView and every channel read it
     * without a null check.
     */
    private Content content;

    /**
     * What is shared. The short text suits a title-only post (WeChat timeline), the long text a
     * post of its own (Weibo).
     */
    public interface Content {
        String getUrl();

        String getTitle();

        String getDesc();

        String getShortText();

        String getLongText();

        boolean isPrivate();
    }

    public static void show(FragmentManager manager, int root, ShareFragment fragment) {
        ResultShareFragment.add(manager, root, fragment);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The frog page the panel's clicks are logged under.
     */
    public void setTag(String tag) {
        // Stored as the frog page, so it must be set before the first click is logged.
        setFrogPage(tag);
    }

    public void setContent(Content content) {
        this.content = content;
    }

    @Override
    protected void bindShareView(ShareView shareView) {
        if (mode == MODE_LINK) {
            shareView.setCopyImage(ShareResources.ShareIcons.ytkshare_icon_copy);
        }
        // Only the three public channel containers are hidden; QQ, WeChat friends and copy stay
        // visible.
        if (content.isPrivate()) {
            shareView.findViewById(R.id.qzone_container).setVisibility(View.GONE);
            shareView.findViewById(R.id.wechat_timeline_container).setVisibility(View.GONE);
            shareView.findViewById(R.id.weibo_container).setVisibility(View.GONE);
        }
    }

    @Override
    protected ShareView.ShareDelegate createDelegate() {
        return new ShareView.ShareDelegate() {
            @Override
            public void onCancel() {
                // Goes through SharePanelFragment.cancel, which logs a cancel click and presses
                // back.
                cancel();
            }

            @Override
            public void shareToQq() {
                logClick("qq");
                ShareHelper.shareLinkToQQ(getActivity(), content.getUrl(), content.getTitle(),
                        content.getDesc());
                // Every channel calls onCancel after sharing, so a finished share also logs a
                // "cancel" click right after its channel click.
                onCancel();
            }

            @Override
            public void shareToQzone() {
                logClick("qzone");
                ShareHelper.shareLinkToQzone(getActivity(), content.getUrl(), content.getTitle(),
                        content.getDesc());
                onCancel();
            }

            @Override
            public void shareToWechat() {
                logClick("wechat");
                ShareHelper.shareLinkToWeChat(getActivity(), content.getUrl(), content.getTitle(),
                        content.getDesc());
                onCancel();
            }

            @Override
            public void shareToWechatTimeline() {
                logClick("wechatCircle");
                // The timeline post carries only the url and the short text, not the description.
                ShareHelper.shareLinkWithTitle(getActivity(), content.getUrl(), content.getShortText());
                onCancel();
            }

            /**
             * Weibo: the long text, which holds the link, to the Weibo activity found installed.
             */
            @Override
            public void shareToOther(String packageName, String activityClass) {
                logClick("weibo");
                YtkShareAgent.shareImage(getActivity(), content.getLongText(), null, packageName,
                        activityClass);
                onCancel();
            }

            @Override
            public void copyLink() {
                logClick("copy");
                if (mode == MODE_LINK) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // The title becomes the clip's label and the url its text.
                    clipboard.setPrimaryClip(ClipData.newPlainText(content.getTitle(), content.getUrl()));
                    Toast.showToast("链接已复制");
                }
                // In any other mode the tap only logs and closes.
                onCancel();
            }
        };
    }
}
