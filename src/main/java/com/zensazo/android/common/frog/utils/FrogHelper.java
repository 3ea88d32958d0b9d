/*
 * Stateless static helpers for frog logging. createHeader gathers device facts from the telephony
 * service, FrogManager, display metrics and Build into one FrogHeader. getNetworkType reduces a
 * NetworkInfo to one of the NET_ codes, first by connection type and then, for mobile, by radio
 * subtype.
 */
package com.zensazo.android.common.frog.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import unnamed.FrogHeader;
import unnamed.FrogManager;

/**
 * Builds the frog header that describes this device, and maps the active network to the "net"
 * code of each entry.
 */
public class FrogHelper {

    /** The header's device kind. */
    public static final int DEVICE_ANDROID = 1;

    /**
     * Network codes returned by getNetworkType; NET_OTHER covers both links that are neither Wi-Fi
     * nor mobile and mobile subtypes not listed below.
     */
    public static final int NET_NONE = 0;
    public static final int NET_WIFI = 1;
    public static final int NET_2G = 2;
    public static final int NET_3G = 3;
    public static final int NET_4G = 4;
    public static final int NET_OTHER = 5;

    /**
     * The header of every entry logged by this user on this device. versionName is the header's
     * app version; vendor goes into its extensions. Phone number and IMEI are read only with the
     * phone-state permission and stay empty where the system withholds them.
     */
    public static FrogHeader createHeader(Context context, int userId, String versionName, String vendor) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the operator, phone number and IMEI all stay empty strings.
        String operator = telephony == null ? "" : telephony.getNetworkOperatorName();
        String phoneNumber = "";
        String imei = "";
        if (telephony != null && context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            // If getDeviceId throws after getLine1Number succeeded, the phone number read so far
            // is kept and only the IMEI stays empty.
            try {
                phoneNumber = telephony.getLine1Number();
                imei = telephony.getDeviceId();
            } catch (SecurityException e) {
                // Newer systems keep these from ordinary apps.
            }
        }
        // An id FrogManager already holds wins; ANDROID_ID is used only when it has none.
        String deviceId = FrogManager.getInstance().getDeviceId();
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        double width = metrics.widthPixels;
        double height = metrics.heightPixels;
        // Diagonal in inches from the physical dpi: 1080x1920 pixels at 440 dpi on both axes gives
        // the square root of 2.45 squared plus 4.36 squared, about 5.0.
        double screenSize = Math.sqrt(Math.pow(width / metrics.xdpi, 2) + Math.pow(height / metrics.ydpi, 2));

        FrogHeader header = new FrogHeader(userId, DEVICE_ANDROID, deviceId, Build.VERSION.RELEASE,
                versionName, Build.MODEL, Build.MANUFACTURER, operator, phoneNumber,
                screenSize, width, height, imei);
        // A null vendor leaves the extension out entirely instead of storing null.
        if (vendor != null) {
            header.putExtension("vendor", vendor);
        }
        return header;
    }

    /**
     * NET_NONE without a connected network, NET_WIFI on Wi-Fi, NET_2G/3G/4G by the mobile
     * network's kind, NET_OTHER for any other connection.
     */
    public static int getNetworkType(NetworkInfo info) {
        // A null info (no active network) and a known but disconnected network both give NET_NONE.
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NET_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NET_OTHER;
        }
        // Only mobile networks reach here; for example LTE gives NET_4G, HSPA gives NET_3G, and a
        // subtype not listed gives NET_OTHER.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NET_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NET_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NET_4G;
            default:
                return NET_OTHER;
        }
    }
}
