/*
 * Predicate deciding whether an incoming HttpRequest, together with its HttpContext, matches.
 */
package unnamed;

import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.protocol.HttpContext;

public interface Matcher {

	boolean matches(final HttpRequest request, final HttpContext context);

}
