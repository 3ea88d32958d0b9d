package com.vallenix.ape.zebritz.config;

import com.zensazo.android.common.data.BaseData;

public class ZebritzConfig extends BaseData {

    public enum PackageMode {
        DEBUG, TEST, ONLINE
    }

    private PackageMode mode;
    private String buglyAppId;
    private String buglyTestAppId;
    private String miServiceAppId;
    private String miServiceAppKey;

    public PackageMode getMode() {
        return mode;
    }

    /**
     * A null mode makes isDebug false but isNotOnline true.
     */
    public boolean isDebug() {
        return getMode() == PackageMode.DEBUG;
    }
    
    /**
     * True for both DEBUG and TEST.
     */
    public boolean isNotOnline() {
        return getMode() != PackageMode.ONLINE;
    }

    public String getBuglyAppId() {
        return buglyAppId;
    }

    public String getBuglyTestAppId() {
        return buglyTestAppId;
    }

    public String getMiServiceAppId() {
        return miServiceAppId;
    }

    public String getMiServiceAppKey() {
        return miServiceAppKey;
    }
}
