/*
 * Builds the ape and zebritz host sets once and registers them with the host manager. It forms
 * socket and cookie URLs from whichever hosts are current when a getter is called.
 */
package unnamed;

import com.zensazo.android.common.ape.api.ApeGalleryApi;
import com.zensazo.android.common.network.host.HostSets;

/**
 * 应用的网络地址：对战 WebSocket、WebView 的 cookie 地址和图片地址，都取自当前的 host set。
 */
public class AppBootstrap {
    private static HostSets hostSets;

    /**
     * Registers the hosts of the sockets and the cookie URL with the host manager, so they follow
     * the host set name like the api classes do.
     */
    public static synchronized void init() {
        if (hostSets == null) {
            hostSets = new HostSetsConfig.Builder()
                    .withApeHosts()
                    .withZebritzHosts()
                    .build();
            NetworkConfigs.getInstance().getHostManager().addHostSets(hostSets);
        }
    }

    private static String getHost(String key) {
        // Calling init here lets the URL getters work before any explicit init; the synchronized
        // null check means repeated calls build nothing.
        init();
        return hostSets.getCurrentHosts().getRuleValue(key);
    }

    /** 随机匹配 */
    public static String getMatchSocketUrl() {
        // The host is looked up on every call, so a switch of host set changes the URL returned
        // next.
        return "wss://" + getHost("zebritz") + "/ape-zebritz/android/pk/match";
    }

    /** 房间匹配（客户端再加上房间号） */
    public static String getRoomSocketUrl() {
        return "wss://" + getHost("zebritz") + "/ape-zebritz/android/pk/room";
    }

    /** 登录的 cookie 所在的地址 */
    public static String getCookieUrl() {
        return Schemes.HTTPS + getHost("ape") + "/";
    }

    /** 图片（头像）地址，宽高都是 size */
    public static String getImageUrl(String imageId, int size) {
        return ApeGalleryApi.getPublicImageUrl(imageId, size, false);
    }
}
