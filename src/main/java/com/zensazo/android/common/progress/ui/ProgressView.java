/*
 * Builds a progress box: onInit inflates the progress layout into this view, keeps its message
 * text and container, and gives the container a background and a minimum size. setMessage then
 * shows or hides the text, and refresh only defers to the parent layout.
 */
package com.zensazo.android.common.progress.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensazo.android.common.layout.YtkRelativeLayout;

import unnamed.DimenUtils;
import unnamed.AppResources2;
import unnamed.StringUtils;

public class ProgressView extends YtkRelativeLayout {

    private TextView messageText;
    private ViewGroup container;

    /**
     * Read once when the class loads, so every instance shares the same minimum box size in
     * pixels.
     */
    private static final int MIN_WIDTH = DimenUtils.getDimensionPixelSize(AppResources2.DimenRes.ytkprogress_min_width);
    private static final int MIN_HEIGHT = DimenUtils.getDimensionPixelSize(AppResources2.DimenRes.ytkprogress_min_height);

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressView(Context context) {
        super(context);
    }

    @Override
    protected void onInit(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.onInit(context, inflater, attrs);
        inflater.inflate(AppResources2.LayoutRes.ytkprogress_view, this);
        messageText = (TextView) findViewById(AppResources2.IdRes.ytkprogress_message_text);
        container = (ViewGroup) findViewById(AppResources2.IdRes.ytkprogress_container);
        container.setBackgroundResource(AppResources2.DrawableRes.ytkprogress_shape_view_bg);
        container.setMinimumWidth(MIN_WIDTH);
        container.setMinimumHeight(MIN_HEIGHT);
    }

    public void setMessage(String text) {
        // An empty string hides the text with GONE, so it takes no space and the box can shrink to
        // its minimum size.
        if (StringUtils.isEmpty(text)) {
            messageText.setVisibility(View.GONE);
        } else {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(text);
        }
    }

    /**
     * Sets the text without changing visibility, so after an empty setMessage(String) the text
     * stays hidden until a non-empty string is set.
     */
    public void setMessage(int resId) {
        messageText.setText(resId);
    }

    @Override
    public void refresh() {
        super.refresh();
    }

}
