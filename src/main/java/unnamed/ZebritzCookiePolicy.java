/*
 * Delegates each cookie decision to CookiePolicy.ACCEPT_ORIGINAL_SERVER, which accepts only
 * cookies whose domain matches the request host.
 */
package unnamed;

import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;

/**
 * 只接受发出请求的服务器自己的 cookie
 */
public class ZebritzCookiePolicy implements CookiePolicy {

    @Override
    public boolean shouldAccept(URI uri, HttpCookie cookie) {
        return ACCEPT_ORIGINAL_SERVER.shouldAccept(uri, cookie);
    }
}
