/*
 * Shows the About screen: the app version, an upgrade entry marked with a red dot when
 * VersionChecker knows of a newer version, and a feedback entry. It logs an enter event on first
 * creation and listens for the new_version broadcast to add the red dot later. After layout it
 * pads short content with a spacer view so the content fills the scroll view's height.
 */
package com.vallenix.ape.zebritz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.frog.ZebritzFrogData;

import unnamed.SingletonInstance;
import unnamed.BindView;
import unnamed.BroadcastRegistry;
import unnamed.PkNavigator;
import unnamed.SoundManager;
import unnamed.AppVersionInfo;
import unnamed.VersionChecker;

public class AboutActivity extends BaseActivity {
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    @BindView(R.id.scroll_container)
    ViewGroup scrollContainer;
    @BindView(R.id.image_back)
    ImageView imageBack;
    @BindView(R.id.text_version)
    TextView textVersion;
    @BindView(R.id.upgrade_container)
    ViewGroup upgradeContainer;
    @BindView(R.id.text_upgrade)
    TextView textUpgrade;
    @BindView(R.id.text_upgrade_info)
    TextView textUpgradeInfo;
    @BindView(R.id.view_feedback)
    View feedbackView;
    @BindView(R.id.view_space)
    View spaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a fresh start logs the enter event. A recreation after a configuration change
        // passes a saved bundle and skips it.
        if (savedInstanceState == null) {
            new ZebritzFrogData("/event", "About", "enter")
                    .extra("newVersion", VersionChecker.getInstance().hasNewVersion() ? 1 : 0)
                    .log();
        }

        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        textVersion.setText(AppVersionInfo.getVersionName());
        // new version
        if (VersionChecker.getInstance().hasNewVersion()) {
            // The red dot is drawn at the right edge of the upgrade label.
            textUpgrade.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.shape_red_dot, 0);
            textUpgradeInfo.setText("升级到新版本");
            // The click handler is attached only if a new version is already known at creation. A
            // later new_version broadcast adds the dot but no handler.
            upgradeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SingletonInstance.getInstance().logClick("About", "update");
                    VersionChecker.getInstance().openDownloadPage();
                }
            });
        }
        feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingletonInstance.getInstance().logClick("Mine", "feedback");
                SoundManager.playButtonSound();
                PkNavigator.openFeedback(getActivity());
            }
        });
        // 内容不足一屏时用 view_space 补足剩余高度
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after layout, when both heights are measured. For example, a
                // 1200 px scroll view with 900 px of content gives the spacer 300 px, while taller
                // content leaves the spacer unchanged.
                if (scrollContainer.getHeight() < scrollView.getHeight()) {
                    spaceView.getLayoutParams().height = scrollView.getHeight() - scrollContainer.getHeight();
                    scrollContainer.requestLayout();
                }
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_about;
    }

    // Activity 数据更新
    @Override
    public BroadcastRegistry getBroadcastRegistry() {
        // Adds the new_version action to the handlers the base class registers, routing it to
        // onBroadcast below.
        return super.getBroadcastRegistry().addHandler("new_version", this);
    }

    @Override
    public void onBroadcast(Intent intent) {
        super.onBroadcast(intent);
        // Other actions get only the base handling.
        if (intent.getAction().equals("new_version")) {
            textUpgrade.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.shape_red_dot, 0);
        }
    }
}
