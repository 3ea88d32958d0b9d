/*
 * A share panel with one tappable item per share channel, plus a copy item and a cancel button.
 * onInit inflates the layout, styles the panel and wires each item with an integer tag. A tap
 * passes that tag to ShareChannels, which picks the channel and runs it through the ShareDelegate.
 * Taps do nothing until a delegate is set, and the same delegate also receives cancel.
 */
package com.vallenix.ape.zebritz.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenix.ape.zebritz.R;
import com.zensazo.android.common.layout.YtkLinearLayout;

import unnamed.NetworkUtils;
import unnamed.ThemeApplier;
import unnamed.BindView;
import unnamed.ShareDialog;
import unnamed.ShareChannels;
import unnamed.Toast;

public class ShareView extends YtkLinearLayout {

    @BindView(id = R.id.row_cotainer_1)
    ViewGroup rowContainer1;
    @BindView(id = R.id.row_cotainer_2)
    ViewGroup rowContainer2;
    @BindView(id = R.id.qq_container)
    View qqContainer;
    @BindView(id = R.id.qzone_container)
    View qzoneContainer;
    @BindView(id = R.id.wechat_container)
    View wechatContainer;
    @BindView(id = R.id.wechat_timeline_container)
    View wechatTimelineContainer;
    @BindView(id = R.id.weibo_container)
    View weiboContainer;
    @BindView(id = R.id.copy_container)
    View copyContainer;
    @BindView(id = R.id.copy)
    ImageView copyImage;
    @BindView(id = R.id.cancel)
    TextView cancelButton;

    /**
     * Null until setDelegate; while it is null, share and cancel taps are ignored.
     */
    private ShareDelegate delegate;

    public ShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareView(Context context) {
        super(context);
    }

    @Override
    protected void onInit(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.onInit(context, inflater, attrs);

        inflater.inflate(R.layout.view_share, this);
        ThemeApplier.apply(this, this);

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.shape_white_rounded_bg);
        bindShareItems();
    }

    /**
     * One shared listener reads each item's tag. The numbers are the ids ShareChannels.findTarget
     * receives, and 6 is not assigned to any item here.
     */
    protected void bindShareItems() {
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                performShare((Integer) v.getTag());
            }
        };
        qqContainer.setTag(Integer.valueOf(1));
        qqContainer.setOnClickListener(onClickListener);
        qzoneContainer.setTag(Integer.valueOf(2));
        qzoneContainer.setOnClickListener(onClickListener);
        wechatContainer.setTag(Integer.valueOf(3));
        wechatContainer.setOnClickListener(onClickListener);
        wechatTimelineContainer.setTag(Integer.valueOf(4));
        wechatTimelineContainer.setOnClickListener(onClickListener);
        weiboContainer.setTag(Integer.valueOf(5));
        weiboContainer.setOnClickListener(onClickListener);
        copyContainer.setTag(Integer.valueOf(7));
        copyContainer.setOnClickListener(onClickListener);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    delegate.onCancel();
                }
            }
        });
    }

    private void performShare(int target) {
        if (delegate != null) {
            // The connection is checked before dispatch; when offline, a toast is shown and
            // nothing is shared.
            if (!NetworkUtils.isConnected()) {
                Toast.showToastWithFlag("天了噜，你的网络罢工了", false);
                return;
            }
            ShareChannels.dispatchShare(ShareChannels.findTarget(target), delegate);
        }
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setCancelHeight(int height) {
        // Changes the height in the cancel button's existing layout params.
        cancelButton.getLayoutParams().height = height;
    }

    /**
     * Resource 0 makes the whole copy item INVISIBLE (no label, no taps), so it keeps its space. A
     * later non-zero resource leaves the visibility as it is.
     */
    public void setCopyImage(int res) {
        copyImage.setImageResource(res);
        if (res == 0) {
            copyContainer.setVisibility(INVISIBLE);
        }
    }

    /**
     * Row 1 gets top and bottom margins, and row 2 only a bottom margin; both rows need
     * LinearLayout params or the casts throw.
     */
    public void setMargins(int topMargin, int bottomMargin, int content2Margin) {
        ((LinearLayout.LayoutParams) rowContainer1.getLayoutParams()).topMargin = topMargin;
        ((LinearLayout.LayoutParams) rowContainer1.getLayoutParams()).bottomMargin = bottomMargin;

        ((LinearLayout.LayoutParams) rowContainer2.getLayoutParams()).bottomMargin = content2Margin;
    }

    public void setDelegate(ShareDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Serves both as the share action passed to ShareChannels and as the cancel handler;
     * getBaseDirectory is fixed to null and subclasses supply onCancel.
     */
    public static abstract class ShareDelegate extends ShareDialog.ShareAction {

        @Override
        public String getBaseDirectory() {
            return null;
        }

        public abstract void onCancel();
    }
}
