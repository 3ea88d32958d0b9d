/*
 * An ImageView that plays the shared button sound when a touch ends while it is enabled, then
 * handles the touch as usual.
 */
package com.vallenix.ape.zebritz.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import unnamed.SoundManager;

/**
 * 带音效的ImageView
 */
public class ZebImageView extends ImageView {
    public ZebImageView(Context context) {
        super(context, null);
    }

    public ZebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZebImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_UP also arrives when the finger lifts outside the view, so the sound can play
        // even when no click follows.
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled()) {
            SoundManager.playButtonSound();
        }
        return super.onTouchEvent(event);
    }
}
