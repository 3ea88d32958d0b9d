/*
 * A process-wide singleton that passes string lookups and clear requests on to a Provider. While
 * no provider is held, lookup returns null and reset does nothing.
 */
package unnamed;

import android.support.annotation.Nullable;

public class ProviderHolder {
    private static ProviderHolder instance;
    private static boolean ready;
    private Provider provider;

    static {
        ready = false;
    }

    private ProviderHolder() {

    }

    /**
     * Created lazily. The null check is repeated under the class lock, so callers racing on first
     * use still end up with one instance.
     */
    public static ProviderHolder getInstance() {
        if (instance == null) {
            synchronized (ProviderHolder.class) {
                if (instance == null) {
                    instance = new ProviderHolder();
                }
            }
        }
        return instance;
    }

    @Nullable
    public String lookup(String key) {
        if (provider != null) {
            return provider.resolve(key);
        }
        return null;
    }

    public void reset() {
        if (provider != null) {
            provider.clear();
        }
    }

    public static interface Provider {
        @Nullable
        String resolve(String key);

        void clear();
    }
}
