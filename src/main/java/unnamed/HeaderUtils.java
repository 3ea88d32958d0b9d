/*
 * Reads an HTTP date header from an OkHttp response. OkHttp's header parser yields null for an
 * absent or malformed value, and that null becomes 0.
 */
package unnamed;

import java.util.Date;

import okhttp3.Response;

public class HeaderUtils {

    /**
     * The HTTP date in the named header as epoch milliseconds, or 0 when it is missing or not a
     * date.
     */
    public static long parseTimeHeader(Response response, String name) {
        Date date = response.headers().getDate(name);
        return date != null ? date.getTime() : 0L;
    }
}
