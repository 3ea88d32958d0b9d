/*
 * Base for the app's screens: every back press plays the button sound before normal handling, and
 * every window uses the bg_window colour.
 */
package com.vallenix.ape.zebritz.activity;

import com.vallenix.ape.zebritz.R;
import com.zensazo.android.common.base.activity.YtkActivity;

import unnamed.SoundManager;

public abstract class BaseActivity extends YtkActivity {
    @Override
    public void onBackPressed() {
        SoundManager.playButtonSound();
        super.onBackPressed();
    }

    @Override
    protected int getBackgroundResId() {
        return R.color.bg_window;
    }
}
