/*
 * Process-wide singleton that holds the host's FrogConfig, lazily builds the shared sender, and
 * keeps the current header in step with the logged-in user. setConfig must run before any other
 * instance method, since each one reads config without a null check. getSender builds the sender
 * once, and getHeader rebuilds the header only when the user id changes; both are synchronized.
 */
package unnamed;

import com.zensazo.android.common.frog.utils.FrogHelper;

public class FrogManager {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile FrogManager instance;
    private FrogLogger sender = null;
    private FrogHeader header;
    private FrogConfig config;

    public static FrogManager getInstance() {
        if (instance == null) {
            synchronized (FrogManager.class) {
                if (instance == null) {
                    instance = new FrogManager();
                }
            }
        }
        return instance;
    }

    public static abstract class FrogConfig {
        public abstract boolean isEnabled();
        public abstract int getProductId();
        public abstract String getVendor();
        public abstract Integer getUserId();
        public abstract boolean isDebug();
        /**
         * Defaults to getServerTimeDelta, which is 0 unless overridden.
         */
        public long getTimestampOffset() {
            return getServerTimeDelta();
        }
        /** Server time minus device time in millis, added to each entry's timestamp. */
        public long getServerTimeDelta() {
            return 0;
        }
        public String getDeviceId() {
            return null;
        }
        public Boolean getDebugFlag() {
            return null;
        }
    }

    public static void setConfig(FrogConfig config) {
        getInstance().config = config;
    }

    public boolean isEnabled() {
        return config.isEnabled();
    }

    public long getTimestampOffset() {
        return config.getTimestampOffset();
    }

    public int getProductId() {
        return config.getProductId();
    }

    public Integer getUserId() {
        return config.getUserId();
    }

    public String getDeviceId() {
        return config.getDeviceId();
    }

    public Boolean getDebugFlag() {
        return config.getDebugFlag();
    }

    public boolean isDebug() {
        return config.isDebug();
    }

    public synchronized FrogLogger getSender() {
        if (sender == null) {
            sender = createSender();
        }
        return sender;
    }

    public FrogLogger createSender() {
        // With logging disabled a sender still exists, but with a policy that says to upload on
        // every check in batches of one; when enabled, the builder's default TimeUploadStrategy is
        // used.
        if (!isEnabled()) {
            return new FrogSenderBuilder().withEndpoint(new HttpFrogSender("http://frog.test-stats.example/statV2"))
                    .withRetryPolicy(new UploadStrategy() {
                        @Override
                        public boolean shouldUpload(int since, int lastTryFailCount) {
                            return true;
                        }

                        @Override
                        public int getBatchSize() {
                            return 1;
                        }
                    }).build(AppContext.getContext());
        } else {
            return new FrogSenderBuilder().withEndpoint(new HttpFrogSender("http://frog.stats.example/statV2"))
                    .build(AppContext.getContext());
        }
    }

    public void flush() {
        getSender().flush();
    }

    public void initHeader() {
        // A null user id becomes 0, matching the comparison in getHeader, so the header is not
        // rebuilt on every call for a logged-out user.
        header = FrogHelper.createHeader(AppContext.getContext(), config.getUserId() == null ? 0 : config.getUserId(),
                AppVersionInfo.getVersionName(), config.getVendor());
    }

    /**
     * The header is made again when the user changes (login, logout), so entries carry the id of
     * the user who logged them.
     */
    public synchronized FrogHeader getHeader() {
        Integer userId = config.getUserId();
        if (header == null || header.userId != (userId == null ? 0 : userId)) {
            initHeader();
        }
        return header;
    }
}
