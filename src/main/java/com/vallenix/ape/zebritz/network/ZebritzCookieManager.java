/*
 * Reads cookies for a URL from one process-wide java.net.CookieManager and flattens them into a
 * single "name=value; name=value" string. getInstance lazily builds that manager over
 * NetworkConfigs' cookie store and a ZebritzCookiePolicy. getCookieString asks it for the request
 * headers of a URI and passes each Cookie and Cookie2 header value to appendCookie, which adds its
 * pairs to one shared builder.
 */
package com.vallenix.ape.zebritz.network;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.internal.Util;

import unnamed.ZebritzCookiePolicy;
import unnamed.NetworkConfigs;

public class ZebritzCookieManager extends CookieManager {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * manager.
     */
    private static volatile ZebritzCookieManager instance;

    public static ZebritzCookieManager getInstance() {
        if (instance == null) {
            synchronized (ZebritzCookieManager.class) {
                if (instance == null) {
                    instance = new ZebritzCookieManager();
                }
            }
        }
        return instance;
    }

    private ZebritzCookieManager() {
        super(NetworkConfigs.getInstance().getCookieStore(), new ZebritzCookiePolicy());
    }


    // 从CookieManager处拿到cookie
    public static String getCookieString(String urlString) {
        // Returns null for a malformed URL or a failed store read, and an empty string when no
        // cookie header applies.
        URI uri;
        try {
            uri = new URI(urlString);
        } catch (URISyntaxException e) {
            return null;
        }
        Map<String, List<String>> cookies = new HashMap<>();

        try {
            cookies = ZebritzCookieManager.getInstance().get(uri, cookies);
        } catch (IOException e) {
            return null;
        }

        StringBuilder cookieStr = new StringBuilder();
        for (Map.Entry<String, List<String>> entry : cookies.entrySet()) {
            String key = entry.getKey();
            if (("Cookie".equalsIgnoreCase(key) || "Cookie2".equalsIgnoreCase(key))
                    && !entry.getValue().isEmpty()) {
                for (String cookie : entry.getValue()) {
                    appendCookie(cookieStr, cookie);
                }
            }
        }

        return cookieStr.toString();
    }

    /**
     * Splits at ';' or ',', skips names starting with '$', strips one pair of surrounding quotes
     * and puts "; " between pairs. For $Version="1"; sid="abc"; theme=dark it appends sid=abc;
     * theme=dark.
     */
    private static void appendCookie(StringBuilder result, String cookieString) {
        int pos = 0;
        final int length = cookieString.length();

        for (int cookieKeyStart = 0; cookieKeyStart < length; cookieKeyStart = pos + 1) {
            // pos is the next ';' or ',', or the length when there is none, so the last pair runs
            // to the end of the string.
            pos = Util.delimiterOffset(cookieString, cookieKeyStart, length, ";,");
            final int cookieKeyEnd = Util.delimiterOffset(cookieString, cookieKeyStart, pos,
                    '=');

            final String cookieKey = Util.trimSubstring(cookieString, cookieKeyStart,
                    cookieKeyEnd);

            if (cookieKey.startsWith("$")) {
                continue;
            }

            // A bare name such as secure is still written, as secure= with an empty value.
            final String cookieValue = cookieKeyEnd < pos ?
                    Util.trimSubstring(cookieString, cookieKeyEnd + 1, pos) :
                    "";

            // We have either name=value or just a name.
            String value = cookieValue;

            if (value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }

            if (result.length() > 0) {
                result.append("; ");
            }

            result.append(cookieKey).append('=').append(value);
        }
    }
}
