/*
 * Lazily builds one shared OkHttpClient whose interceptor adjusts every request and response: it
 * adds host-set parameters to the URL, attaches stored cookies, saves any Set-Cookie headers, and
 * syncs the time from the response. newBuilder derives new clients from this one, and they keep
 * the interceptor.
 */
package unnamed;

import android.text.TextUtils;

import com.vallenix.ape.zebritz.network.ZebritzCookieManager;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 应用唯一的 OkHttp 客户端（api、WebSocket、图片都用它）：
 * 带 cookie（ZebritzCookieManager，存在 NetworkConfigs 的 CookieStore 里），
 * 给 NetworkConfigs 里的 host 加公共参数，并按它们响应的 Date 头同步服务器时间。
 */
public class HttpClientFactory {
    private static OkHttpClient client;

    /**
     * The method is synchronized, so two callers arriving at the same time cannot each build a
     * client.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .addInterceptor(new AppInterceptor())
                    .build();
        }
        return client;
    }

    /**
     * A builder of the shared client: same connections, cookies, parameters and time sync.
     */
    public static OkHttpClient.Builder newBuilder() {
        return getClient().newBuilder();
    }

    private static class AppInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            // When applyHostSetParams returns null, the request keeps its original URL.
            HttpUrl url = UrlUtils.applyHostSetParams(request.url());
            if (url != null) {
                builder.url(url);
            }
            // Cookies are looked up by the URL before rewriting, while the Set-Cookie store below
            // uses the rewritten URL.
            String cookie = ZebritzCookieManager.getCookieString(request.url().toString());
            if (!TextUtils.isEmpty(cookie)) {
                // header replaces any Cookie header the caller already set, rather than adding a
                // second one.
                builder.header("Cookie", cookie);
            }
            request = builder.build();

            Response response = chain.proceed(request);
            List<String> setCookies = response.headers("Set-Cookie");
            if (!setCookies.isEmpty()) {
                ZebritzCookieManager.getInstance().put(request.url().uri(),
                        Collections.singletonMap("Set-Cookie", setCookies));
            }
            UrlUtils.syncTimeFromResponse(request, response);
            return response;
        }
    }
}
