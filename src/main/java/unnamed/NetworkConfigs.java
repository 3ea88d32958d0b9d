/*
 * Holds process-wide network settings: a static Provider the app sets, which the cookie and
 * common-param getters read on each call, and two host sets that hostManager fills as host rules
 * are applied. Both sets are backed by ConcurrentHashMap, so rule updates and readers on other
 * threads need no lock.
 */
package unnamed;

import java.net.CookieStore;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 网络库配置：应用通过 Provider 提供 cookie 存储和公共参数，host set 的切换由 host manager 负责。
 * host manager 收到的 host 会加入公共参数和时间同步的 host 集合。
 */
public class NetworkConfigs {

    /**
     * Supplied by the app; only getCookieStore and getCommonParams are read in this class.
     */
    public interface Provider {
        boolean isDebugMode();

        CookieStore getCookieStore();

        String getAppName();

        Map<String, String> getCommonParams();

        void reportError(String message, Throwable e);

        DnsConfig getDnsConfig();
    }

    /**
     * Static and separate from the instance, so setProvider can run before or after getInstance.
     */
    private static Provider provider;
    private static NetworkConfigs instance;

    private final Set<String> queryParamHosts = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Set<String> timeSyncHosts = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Hosts are only ever added to the two sets here, never removed, so switching host sets keeps
     * the old hosts.
     */
    private final HostSetHolder hostManager = new HostSetHolder() {
        @Override
        public void applyHostRules(Collection<HostRule> hostRules) {
            for (HostRule rule : hostRules) {
                // Requests are matched by HttpUrl.host(), which has no port.
                String host = rule.value.replaceFirst(":\\d+$", "");
                queryParamHosts.add(host);
                timeSyncHosts.add(host);
            }
        }
    };

    public static void setProvider(Provider provider) {
        NetworkConfigs.provider = provider;
    }

    public static NetworkConfigs getInstance() {
        if (instance == null) {
            synchronized (NetworkConfigs.class) {
                if (instance == null) {
                    instance = new NetworkConfigs();
                }
            }
        }
        return instance;
    }

    /**
     * Moves every registered host set to this name; their listeners rebuild the services.
     */
    public void setHostSetName(String name) {
        hostManager.setName(name);
    }

    public HostSetHolder getHostManager() {
        return hostManager;
    }

    /**
     * null until a provider is set.
     */
    public CookieStore getCookieStore() {
        return provider != null ? provider.getCookieStore() : null;
    }

    public Set<String> getQueryParamHosts() {
        return queryParamHosts;
    }

    public Map<String, String> getQueryParams() {
        return provider != null ? provider.getCommonParams() : null;
    }

    public Set<String> getTimeSyncHosts() {
        return timeSyncHosts;
    }
}
