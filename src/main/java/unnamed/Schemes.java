/*
 * Scheme prefixes kept with their separator, ready to prepend to a host.
 */
package unnamed;

/**
 * URL 协议头，含 "://"
 */
public class Schemes {
    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";
}
