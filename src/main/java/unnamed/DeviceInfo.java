package unnamed;

/**
 * The share SDK ids from AppConfig's settings, under the names DebugClient's delegate uses:
 * the client name is the WeChat app id, the app id the QQ app id, the channel the Weibo app key.
 */
public class DeviceInfo {

    public static String getClientName() {
        return AppConfig.getInstance().getConfig().getWxAppId();
    }

    public static String getAppId() {
        return AppConfig.getInstance().getConfig().getQqAppId();
    }

    public static String getChannel() {
        return AppConfig.getInstance().getConfig().getWeiboAppKey();
    }
}
