/*
 * A share panel that posts the app invitation. show adds it to the given container through
 * ResultShareFragment.add. Each channel in the delegate logs its click under the page set by
 * setSource, calls one ShareHelper method, and then closes the panel through onCancel.
 */
package unnamed;

import android.support.v4.app.FragmentManager;

import com.vallenix.ape.zebritz.ui.ShareView;

/**
 * Invite friends: the share panel with the app's invitation for each channel (ShareHelper), laid
 * over the host's screen. It has nothing to copy, so the copy channel is hidden.
 */
public class InvitationDialog extends SharePanelFragment {

    public static void show(FragmentManager manager, int root, InvitationDialog fragment) {
        ResultShareFragment.add(manager, root, fragment);
    }

    /**
     * Where the invitation was opened from: the frog page its clicks are logged under.
     */
    public void setSource(String source) {
        setFrogPage(source);
    }

    @Override
    protected void bindShareView(ShareView shareView) {
        shareView.setCopyImage(0);
    }

    @Override
    protected ShareView.ShareDelegate createDelegate() {
        return new ShareView.ShareDelegate() {
            @Override
            public void onCancel() {
                // Every share method ends by calling this, so the panel closes once the
                // ShareHelper call returns.
                cancel();
            }

            @Override
            public void shareToQq() {
                // The click is logged before sharing, so a share that fails is still counted.
                logClick("qq");
                ShareHelper.shareAppToQQ(getActivity());
                onCancel();
            }

            @Override
            public void shareToQzone() {
                logClick("qzone");
                ShareHelper.shareAppToQzone(getActivity());
                onCancel();
            }

            @Override
            public void shareToWechat() {
                logClick("wechat");
                ShareHelper.shareInvite(getActivity());
                onCancel();
            }

            @Override
            public void shareToWechatTimeline() {
                // The timeline channel calls shareChallenge rather than the shareInvite used by
                // the chat channel.
                logClick("wechatCircle");
                ShareHelper.shareChallenge(getActivity());
                onCancel();
            }

            /**
             * Weibo: ShareHelper.shareToWeibo takes the Weibo package and activity found installed.
             */
            @Override
            public void shareToOther(String packageName, String activityClass) {
                logClick("weibo");
                ShareHelper.shareToWeibo(getActivity(), packageName, activityClass);
                onCancel();
            }
        };
    }
}
