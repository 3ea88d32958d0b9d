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
     * null. It hands the delegate's share ids to ShareManager.
     */
    public static void init(Delegate delegate) {
        if (!initialized) {
            getInstance().delegate = delegate;
            ShareManager.Config shareConfig = new ShareManager.Config();
            shareConfig.qqAppId = delegate.getQqAppId();
            shareConfig.wxAppId = delegate.getWxAppId();
            shareConfig.weiboAppKey = delegate.getWeiboAppKey();
            ShareManager.init(shareConfig);

            initialized = true;
        }
    }

    /**
     * Before init: debug is disabled, the share icon is 0, a fixed WeChat app id is returned, and
     * events are dropped.
     */
    public boolean isDebugEnabled() {
        return delegate != null ? delegate.isEnabled() : false;
    }

    public int getShareIconRes() {
        return delegate != null ? delegate.getShareIconRes() : 0;
    }

    public String getWxAppId() {
        return delegate != null ? delegate.getWxAppId() : "wxThisIsADebugClient";
    }

    public void reportEvent(String label, String name) {
        if (delegate != null){
            delegate.reportEvent(label, name);
        }
    }

    public static abstract class Delegate {

        public abstract boolean isEnabled();

        public abstract int getShareIconRes();

        public abstract String getWxAppId();

        public abstract String getQqAppId();

        public abstract String getWeiboAppKey();

        public abstract void reportEvent(String label, String name);

    }


}
