/*
 * Static getters that read the version from PackageManager, the channel from AppConfig, and
 * addresses and network type from the system. Read failures become an empty string instead of an
 * exception, except in getPackageInfo, which rethrows.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * App version, channel and device network facts. StoragePaths, DeviceUtils and VersionUtils hold
 * the rest.
 */
public class AppVersionInfo {

    static PackageInfo getPackageInfo() {
        Context context = AppContext.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so NameNotFoundException is wrapped
            // unchecked instead of being declared.
            throw new RuntimeException(e);
        }
    }

    /**
     * The manifest's versionName, e.g. "1.4.1".
     */
    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    /**
     * The distribution channel from the settings file.
     */
    public static String getChannel() {
        return AppConfig.getInstance().getConfig().getChannel();
    }

    /**
     * The first IPv4 address of an interface other than loopback, or "" when there is none.
     */
    public static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // Interfaces are walked in system order and the first match wins; the null check
            // covers a device that reports no interfaces.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // IPv6 and loopback addresses are skipped, so a device that has only those
                    // yields the empty string.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(AppVersionInfo.class, e);
        }
        return "";
    }

    /**
     * The Wi-Fi MAC address as the system reports it, or "" when it cannot be read.
     */
    public static String getMacAddress() {
        try {
            WifiManager wifiManager = (WifiManager) AppContext.getContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            // Both null cases fall through to the empty string.
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
            Logger.error(AppVersionInfo.class, e);
        }
        return "";
    }

    /**
     * The active network's type name ("WIFI", "MOBILE", ...), or "none" when offline.
     */
    public static String getNetworkType() {
        NetworkInfo info = DeviceUtils.getActiveNetworkInfo();
        // With no active network the text is the literal none, not null.
        return info != null ? info.getTypeName() : "none";
    }

    public static boolean isSdcardReady() {
        return DeviceUtils.isExternalStorageMounted();
    }

    /**
     * Bytes free in the app's storage dir.
     */
    public static long getAvailableSpace() {
        // getUsableSpace gives the bytes this process may write, which can be less than the free
        // space.
        return StoragePaths.getStorageDir().getUsableSpace();
    }
}
