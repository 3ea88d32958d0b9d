/*
 * Sets one WebView's settings in place: JavaScript and DOM storage on, pages laid out on a wide
 * viewport and zoomed out to fit, and UTF-8 as the default text encoding.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 网页页面（WebActivity）的 WebView 设置：活动页需要 JavaScript 和本地存储，页面按屏幕宽度缩放。
 */
public class WebViewConfigurer {

    @SuppressLint("SetJavaScriptEnabled")
    public static void configure(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
    }
}
