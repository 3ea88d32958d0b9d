/*
 * Reads each share SDK id afresh on every call from the config held by AppConfig's singleton, with
 * nothing cached, so a config change shows at the next call.
 */
package unnamed;

/**
 * The share SDK ids from AppConfig's settings: the WeChat and QQ app ids and the Weibo app
 * key, which DebugClient's delegate hands to ShareManager.
 */
public class DeviceInfo {

    public static String getWxAppId() {
        return AppConfig.getInstance().getConfig().getWxAppId();
    }

    public static String getQqAppId() {
        return AppConfig.getInstance().getConfig().getQqAppId();
    }

    public static String getWeiboAppKey() {
        return AppConfig.getInstance().getConfig().getWeiboAppKey();
    }
}
