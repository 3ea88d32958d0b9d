package com.vallenix.ape.zebritz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vallenix.ape.zebritz.R;

import unnamed.AppVersionInfo;
import unnamed.BindViewId;
import unnamed.DimenUtils;
import unnamed.StringUtils;

/**
 * Splash screen that forwards to HomeActivity after a fixed delay.
 */
public class WelcomeActivity extends BaseActivity {
    @BindViewId(R.id.container)
    ViewGroup container;

    private Handler handler = new Handler();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 应用宝渠道显示标志
        if (StringUtils.equalsString(AppVersionInfo.getChannel(), "tencent")) {
            // The logo sits at the bottom centre, 39dp above the bottom edge, and is added only
            // when the channel string equals "tencent".
            ImageView logoView = new ImageView(this);
            logoView.setImageResource(R.drawable.splash_tencent);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            layoutParams.bottomMargin = DimenUtils.dpToPx(39.0F);
            container.addView(logoView, layoutParams);
        }

        // Runs 1000 ms later on the thread that created the Handler, unless the splash is
        // destroyed first (back, or a recreation that posts its own). finish() takes the splash off
        // the back stack, so Back from the home screen does not return here.
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                startActivity(intent);
                finish();
            }

        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
