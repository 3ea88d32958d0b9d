/*
 * Copies one cookie from the shared CookieStore into the WebView CookieManager under
 * AppBootstrap's cookie URL. When no matching cookie exists, it clears all WebView cookies
 * instead. The final sync call pushes the change through.
 */
package unnamed;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.HttpCookie;
import java.util.List;

/**
 * 把NetworkConfigs中的CookieStore中的cookies数据同步到WebView中
 */
public class WebCookieSync {
    public static void syncCookies() {
        String cookie = buildSessionCookie();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (cookie == null) {
            cookieManager.removeAllCookie();
        } else {
            cookieManager.setCookie(AppBootstrap.getCookieUrl(), cookie);
        }
        CookieSyncManager.getInstance().sync();
    }

    private static String buildSessionCookie() {
        HttpCookie cookie = null;
        List<HttpCookie> cookies = CookieStoreHolder.getInstance().getCookies();
        for (HttpCookie c : cookies) {
            // Keeps the last cookie whose name contains "persistent". Earlier matches are
            // overwritten.
            if (c.getName().contains("persistent")) {
                cookie = c;
            }
        }
        if (cookie != null) {
            // Builds "name=value; domain=…" from the chosen cookie.
            return cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
        }
        return null;
    }
}
