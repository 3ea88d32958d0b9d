/*
 * Holder for the social sharing clients, configured with app ids through a static Config. init
 * stores the config and a fresh instance. getTencent and getWxApi create their client on first
 * call and reuse it, while getWeiboApi builds a new session every time. init must run before any
 * getter, since each reads config.
 */
package unnamed;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class ShareManager {

    public static class Config {
        public String qqAppId;
        public String wxAppId;
        public String weiboAppKey;
    }

    private static ShareManager instance;
    private static Config config;
    private Tencent tencent;
    private IWXAPI wxApi;
    private ShareSession weiboApi;

    private ShareManager(Config config) {
        // Writes the static config through the instance, so the config outlives this particular
        // instance.
        this.config = config;
    }

    public static ShareManager init(Config config) {
        // Replaces any previous instance, dropping its cached Tencent and IWXAPI clients.
        instance = new ShareManager(config);
        return instance;
    }

    public static ShareManager getInstance() {
        if (null == instance) {
            // Reuses the last static config. If init was never called, config is null and the
            // first getter that reads it throws NullPointerException.
            instance = new ShareManager(config);
        }
        return instance;
    }

    public Tencent getTencent(Context context) {
        if (null == tencent) {
            tencent = Tencent.createInstance(config.qqAppId, context);
        }
        return tencent;
    }

    public IWXAPI getWxApi(Context context) {
        if (null == wxApi) {
            wxApi = WXAPIFactory.createWXAPI(context, config.wxAppId, true);
            // Registration happens only once, right after creation, because later calls return the
            // cached client.
            wxApi.registerApp(config.wxAppId);
        }
        return wxApi;
    }

    public ShareSession getWeiboApi(Context context) {
        // Not cached: each call creates and registers a new session and overwrites the field.
        weiboApi = ShareSessionFactory.create(context, config.weiboAppKey);
        weiboApi.registerApp();
        return weiboApi;
    }
}
