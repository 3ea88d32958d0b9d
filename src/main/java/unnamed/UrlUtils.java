/*
 * Query-parameter helpers built on OkHttp's HttpUrl, plus two host-gated hooks that read
 * NetworkConfigs: one adds configured params to URLs for listed hosts, the other updates
 * TimeSyncStore from a response's Date header. Params are appended with addQueryParameter, so a
 * name already in the URL gets a second value rather than being replaced.
 */
package unnamed;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class UrlUtils {

    public static String appendSizeParams(String httpUrl, int width, int height, boolean isForceWidth) {
        return UrlUtils.addQueryParamsToString(httpUrl, UrlUtils.buildSizeParams(width, height, isForceWidth));
    }

    /**
     * Example: 200, 100, true gives width=200, height=100 and strict=true; HashMap order decides
     * the order in which they are appended.
     */
    public static Map<String, String> buildSizeParams(@NonNull Integer frameWidth, @NonNull Integer frameHeight, @NonNull Boolean forceWidth) {
        Map<String, String> params = new HashMap<>();
        params.put("width", frameWidth.toString());
        params.put("height", frameHeight.toString());
        params.put("strict", forceWidth.toString());
        return params;
    }

    public static HttpUrl addQueryParam(HttpUrl httpUrl, @NonNull String key, @NonNull String value) {
        HttpUrl.Builder builder = httpUrl.newBuilder();
        builder.addQueryParameter(key, value);
        return builder.build();
    }

    public static HttpUrl addQueryParams(HttpUrl httpUrl, @NonNull Map<String, String> params) {
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, String> param: params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build();
    }

    public static String addQueryParamsToString(String httpUrl, @NonNull Map<String, String> params) {
        // parse returns null for text it cannot read as an http or https URL, and the input string
        // is then returned unchanged.
        HttpUrl url = HttpUrl.parse(httpUrl);
        return (url != null) ? addQueryParams(url, params).toString() : httpUrl;
    }

    public static HttpUrl applyHostSetParams(HttpUrl httpUrl) {
        Set<String> hosts = NetworkConfigs.getInstance().getQueryParamHosts();
        if (!ArrayUtils.isEmpty(hosts) && hosts.contains(httpUrl.host())) {
            Map<String, String> params = NetworkConfigs.getInstance().getQueryParams();
            if (!ArrayUtils.isEmpty(params)) {
                return addQueryParams(httpUrl, params);
            }
        }
        // Returns null rather than the input when the host is not listed or no params are
        // configured, so callers keep the original URL on null.
        return null;
    }

    public static void syncTimeFromResponse(Request request, Response response) {
        if (NetworkConfigs.getInstance().getTimeSyncHosts().contains(request.url().host())) {
            TimeSyncStore.getInstance().syncServerTime(HeaderUtils.parseTimeHeader(response, "Date"));
        }
    }
}
