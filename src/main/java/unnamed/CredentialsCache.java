/*
 * Keeps HTTP credentials keyed by authentication scope in a concurrent map. Lookups try an exact
 * scope first and otherwise fall back to the stored scope that scores highest against the
 * requested one.
 */
package unnamed;

import cz.msebera.android.httpclient.auth.AuthScope;
import cz.msebera.android.httpclient.auth.Credentials;
import cz.msebera.android.httpclient.client.CredentialsProvider;
import cz.msebera.android.httpclient.util.Args;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CredentialsCache implements CredentialsProvider {

    private final ConcurrentHashMap<AuthScope, Credentials> credentialsMap = new ConcurrentHashMap<AuthScope, Credentials>();

    /**
     * Compares scores with strict greater-than, so when two stored scopes tie, the one met first
     * in the map's unspecified iteration order wins. When no key scores above -1, bestMatch stays
     * null and the method returns null.
     */
    private static Credentials findClosestMatch(
            final Map<AuthScope, Credentials> map, final AuthScope authscope) {
        Credentials creds = map.get(authscope);
        if (creds == null) {
            int bestMatchFactor  = -1;
            AuthScope bestMatch  = null;
            for (final AuthScope current: map.keySet()) {
                // A higher value from AuthScope.match means a closer match; a value of -1 means no
                // match.
                final int factor = authscope.match(current);
                if (factor > bestMatchFactor) {
                    bestMatchFactor = factor;
                    bestMatch = current;
                }
            }
            if (bestMatch != null) {
                creds = map.get(bestMatch);
            }
        }
        return creds;
    }

    @Override
    public Credentials getCredentials(final AuthScope authScope) {
        Args.notNull(authScope, "Authentication scope");
        return findClosestMatch(this.credentialsMap, authScope);
    }

    @Override
    public void setCredentials(final AuthScope authScope, final Credentials credentials) {
        Args.notNull(authScope, "Authentication scope");
        // Passing null credentials deletes any entry for the scope, so the map never holds null
        // values.
        if (credentials != null) {
            credentialsMap.put(authScope, credentials);
        } else {
            credentialsMap.remove(authScope);
        }
    }

    @Override
    public void clear() {
        credentialsMap.clear();
    }

    @Override
    public String toString() {
        return credentialsMap.toString();
    }
}
