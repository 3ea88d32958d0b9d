package unnamed;

public class DebugClient {

    private static DebugClient instance;

    private static boolean initialized = false;

    private Delegate delegate;

    private DebugClient() {
    }

    public static DebugClient getInstance() {
        if (instance == null) {
            synchronized (DebugClient.class) {
                if (instance == null) {
                    instance = new DebugClient();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first call takes effect, and later delegates are ignored. The delegate must not be
     * null. Share ids are taken from getAppId, getClientName and getChannel as written.
     */
    public static void init(Delegate delegate) {
        if (!initialized) {
            getInstance().delegate = delegate;
            ShareManager.Config shareConfig = new ShareManager.Config();
            shareConfig.qqAppId = delegate.getAppId();
            shareConfig.wxAppId = delegate.getClientName();
            shareConfig.weiboAppKey = delegate.getChannel();
            ShareManager.init(shareConfig);

            initialized = true;
        }
    }

    /**
     * Before init: debug is disabled, the env type is 0, a fixed client name is returned, and
     * events are dropped.
     */
    public boolean isDebugEnabled() {
        return delegate != null ? delegate.isEnabled() : false;
    }

    public int getEnvType() {
        return delegate != null ? delegate.getEnvType() : 0;
    }

    public String getClientName() {
        return delegate != null ? delegate.getClientName() : "wxThisIsADebugClient";
    }

    public void reportEvent(String label, String name) {
        if (delegate != null){
            delegate.reportEvent(label, name);
        }
    }

    public static abstract class Delegate {

        public abstract boolean isEnabled();

        public abstract int getEnvType();

        public abstract String getClientName();

        public abstract String getAppId();

        public abstract String getChannel();

        public abstract void reportEvent(String label, String name);

    }


}
