/*
 * Builds a HostSets whose table has one HostRuleSet per environment, each mapping every key chosen
 * on the Builder to a host. The with-methods only record the key and its kind in the order they
 * are called. build returns a HostSets whose buildHostRuleSets rebuilds the whole table from those
 * keys each time it is called. hostOf chooses each host: the server from a system property when
 * one is set, otherwise the key followed by the environment's domain.
 */
package unnamed;

import com.zensazo.android.common.network.host.HostSets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The host table: for each environment name ("online", "test", "debug"; the first is the
 * default) the host of each key the api classes ask for.
 * <p>
 * The system properties {@code zebritz.server} (host:port for the https keys ape, planet,
 * zebritz, and the bare host for lop) and {@code zebritz.server.http} (host:port for the http
 * keys gallery and cdn) point every environment at one server; they are read each time a table
 * is built, that is at each switch of the host set name. Without them the placeholder host names
 * stay.
 */
public class HostSetsConfig {

    /** The https server, as host:port */
    private static final String PROPERTY_SERVER = "zebritz.server";
    /** The http server, as host:port */
    private static final String PROPERTY_SERVER_HTTP = "zebritz.server.http";

    /**
     * ENV_NAMES and ENV_DOMAINS are read at the same index, so they must keep the same length and
     * order.
     */
    private static final String[] ENV_NAMES = {"online", "test", "debug"};
    /** Placeholder domains of each environment, in the order of ENV_NAMES */
    private static final String[] ENV_DOMAINS = {"zebritz.example", "test.zebritz.example", "dev.zebritz.example"};

    private enum Kind {
        HTTPS, HTTP, BARE_HOST
    }

    public static class Builder {
        /**
         * LinkedHashMap keeps the keys in the order they were added; a key added twice keeps its
         * first position and takes the last kind.
         */
        private final Map<String, Kind> keys = new LinkedHashMap<String, Kind>();

        /** "ape": accounts, verifier, push and promotions */
        public Builder withApeHosts() {
            keys.put("ape", Kind.HTTPS);
            return this;
        }

        /** "planet": ping and version check */
        public Builder withPlanetHosts() {
            keys.put("planet", Kind.HTTPS);
            return this;
        }

        /** "zebritz": the game's own api and the match WebSocket */
        public Builder withZebritzHosts() {
            keys.put("zebritz", Kind.HTTPS);
            return this;
        }

        /** "gallery": images and resources, over http */
        public Builder withGalleryHosts() {
            keys.put("gallery", Kind.HTTP);
            return this;
        }

        /** "lop": a bare host, the caller adds its own port */
        public Builder withLopHosts() {
            keys.put("lop", Kind.BARE_HOST);
            return this;
        }

        /** "cdn": over http */
        public Builder withCdnHosts() {
            keys.put("cdn", Kind.HTTP);
            return this;
        }

        public HostSets build() {
            return new HostSets() {
                @Override
                protected Collection<HostRuleSet> buildHostRuleSets() {
                    return buildTable();
                }
            };
        }

        /**
         * Reads the system properties each time, so a switch of the host set picks up a server
         * started since.
         */
        private List<HostRuleSet> buildTable() {
            String server = System.getProperty(PROPERTY_SERVER);
            String httpServer = System.getProperty(PROPERTY_SERVER_HTTP);
            List<HostRuleSet> ruleSets = new ArrayList<HostRuleSet>();
            // The keys map is read when the table is built, not when build is called, so
            // with-calls made on this Builder after build still change later tables.
            for (int i = 0; i < ENV_NAMES.length; i++) {
                HostRuleSet.Builder builder = new HostRuleSet.Builder().setName(ENV_NAMES[i]);
                for (Map.Entry<String, Kind> key : keys.entrySet()) {
                    builder.addRule(key.getKey(), hostOf(key.getKey(), key.getValue(), ENV_DOMAINS[i], server, httpServer));
                }
                ruleSets.add(builder.build());
            }
            return ruleSets;
        }

        private static String hostOf(String key, Kind kind, String domain, String server, String httpServer) {
            // Example, in the test environment with the https property set to myhost:8443 and no
            // http property: ape gives myhost:8443, lop gives myhost, and gallery falls back to
            // "gallery." followed by the test domain.
            switch (kind) {
                case HTTP:
                    return httpServer != null ? httpServer : key + "." + domain;
                case BARE_HOST:
                    // The regex strips only a trailing colon followed by digits, so a value
                    // without a port is kept whole.
                    return server != null ? server.replaceFirst(":\\d+$", "") : key + "." + domain;
                default:
                    return server != null ? server : key + "." + domain;
            }
        }
    }
}
