/*
 * Captures device build properties, together with network, address and app version details, into
 * public final fields. Each value is read when an instance is created, and the private constructor
 * means build() is the only way to create one.
 */
package com.vallenix.ape.zebritz.data;

import android.os.Build;

import com.zensazo.android.common.data.BaseData;

import java.util.Date;

import unnamed.AppVersionInfo;
import unnamed.VersionUtils;

public class PhoneInfo extends BaseData {
    public final String BOARD = Build.BOARD;
    public final String BOOTLOADER = Build.BOOTLOADER;
    public final String BRAND = Build.BRAND;
    public final String CPU_ABI = Build.CPU_ABI;
    public final String CPU_ABI2 = Build.CPU_ABI2;
    public final String DEVICE = Build.DEVICE;
    public final String DISPLAY = Build.DISPLAY;
    public final String FINGERPRINT = Build.FINGERPRINT;
    public final String HARDWARE = Build.HARDWARE;
    public final String HOST = Build.HOST;
    public final String ID = Build.ID;
    /**
     * IP, MAC and network type come from helper calls at construction time, so they reflect the
     * device state when build() ran.
     */
    public final String IP = AppVersionInfo.getIpAddress();
    public final String MAC = AppVersionInfo.getMacAddress();
    public final String MANUFACTURER = Build.MANUFACTURER;
    public final String MODEL = Build.MODEL;
    public final String NETWORK = AppVersionInfo.getNetworkType();
    public final String PRODUCT = Build.PRODUCT;
    public final String RADIO = Build.RADIO;
    /**
     * The SDK level is returned by a helper as a number and converted to text like the other
     * fields.
     */
    public final String SDK = String.valueOf(VersionUtils.getSdkVersion());
    public final String TAGS = Build.TAGS;
    /**
     * Build.TIME is epoch milliseconds; it is wrapped in a Date and rendered as GMT text by the
     * deprecated toGMTString.
     */
    public final String TIME = new Date(android.os.Build.TIME).toGMTString();
    public final String TYPE = Build.TYPE;
    public final String USER = Build.USER;
    public final String VERSION = AppVersionInfo.getVersionName();

    private PhoneInfo() {
    }

    public static PhoneInfo build() {
        return new PhoneInfo();
    }
}
