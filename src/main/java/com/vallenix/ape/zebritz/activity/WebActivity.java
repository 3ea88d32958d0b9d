/*
 * Shows one web page in an in-app WebView, with a title bar, a back button and an optional share
 * button. On a fresh start onCreate reads the url, title, description and share flag from the
 * launching Intent. On recreation it reads them from the saved Bundle, under the same four keys
 * that onSaveInstanceState writes. initViews then wires every view from those fields. While a page
 * loads, a LoginPage dialog is kept up through the inherited helper, and the share sheet reads the
 * current fields through shareContent.
 */
package com.vallenix.ape.zebritz.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.ape.zebritz.R;

import unnamed.BindViewId;
import unnamed.LoginPage;
import unnamed.ShareFragment;
import unnamed.SingletonInstance;
import unnamed.StringUtils;
import unnamed.WebViewConfigurer;

public class WebActivity extends BaseActivity {
    @BindViewId(R.id.image_back)
    ImageView backView;

    @BindViewId(R.id.text_title)
    TextView titleView;

    @BindViewId(R.id.image_share)
    ImageView shareView;

    @BindViewId(R.id.web_view)
    WebView webView;

    private String url;
    private String title;
    private String desc;
    private boolean shareEnabled;
    /**
     * Each getter reads the activity fields when it is called, so the share sheet sees the values
     * set in onCreate, not the nulls present when this object is created during field
     * initialisation.
     */
    private ShareFragment.Content shareContent = new ShareFragment.Content() {
        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getDesc() {
            return desc;
        }

        @Override
        public String getShortText() {
            // With title "Quiz" and desc "Daily set" this yields "Quiz —— Daily set"; a null field
            // is formatted as the text "null".
            return String.format("%s —— %s", title, desc);
        }

        @Override
        public String getLongText() {
            return String.format("%s —— %s @示例账号 %s", title, desc, url);
        }

        @Override
        public boolean isPrivate() {
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The enter event is logged only on a fresh start, so a rotation or other recreation is
        // not counted as a new visit.
        if (savedInstanceState == null) { // 全新onCreate
            SingletonInstance.getInstance().logEvent("Activity", "enter");

            url = getIntent().getStringExtra("WebActivity.url");
            title = getIntent().getStringExtra("WebActivity.title");
            desc = getIntent().getStringExtra("WebActivity.desc");
            // Sharing stays off unless the caller passes true explicitly.
            shareEnabled = getIntent().getBooleanExtra("WebActivity.share", false);

        } else { // 重建onCreate
            url = savedInstanceState.getString("WebActivity.url");
            title = savedInstanceState.getString("WebActivity.title");
            desc = savedInstanceState.getString("WebActivity.desc");
            shareEnabled = savedInstanceState.getBoolean("WebActivity.share");
        }

        // Must run after the fields are filled, because it reads shareEnabled, title and url.
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("WebActivity.url", url);
        outState.putString("WebActivity.title", title);
        outState.putString("WebActivity.desc", desc);
        outState.putBoolean("WebActivity.share", shareEnabled);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web;
    }

    private void initViews() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // When sharing is off, no listener is attached and the button is removed from the layout
        // with GONE rather than only hidden.
        if (shareEnabled) {
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SingletonInstance.getInstance().logClick("Activity", "share");
                    ShareFragment shareFragment = new ShareFragment();
                    shareFragment.setMode(0);
                    shareFragment.setTag("Activity/Share");
                    shareFragment.setContent(shareContent);
                    ShareFragment.show(getSupportFragmentManager(), R.id.container, shareFragment);
                }
            });
        } else {
            shareView.setVisibility(View.GONE);
        }

        titleView.setText(title);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The dialog goes up on each page start and is taken down in onPageFinished; both
                // hooks reach it through the helper by the LoginPage class.
                helper.getOrAddDialog(LoginPage.class);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                helper.dismissFragment(LoginPage.class);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });

        WebViewConfigurer.configure(webView);

        // An empty or missing url leaves the WebView blank, with only the title shown.
        if (StringUtils.isNotEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        // The WebView is paused before the activity's own pause and resumed after its resume, so
        // it is never running while the activity is paused.
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The cancel click is logged for both the back arrow and the system Back key, because the
        // arrow's listener calls this method.
        super.onBackPressed();
        SingletonInstance.getInstance().logClick("Activity", "cancel");
    }
}
