/*
 * Holds build and environment settings as a data object: a package mode, several app ids and keys,
 * project and product numbers, an environment name and a channel. Every field is private and
 * exposed only through getters, and nothing in this class assigns them.
 */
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
    private int projectId;
    private int productId;
    private String envName;
    private String wxAppId;
    private String qqAppId;
    private String weiboAppKey;
    private String channel;

    public PackageMode getMode() {
        return mode;
    }

    /**
     * True only for DEBUG, so a null mode yields false here.
     */
    public boolean isDebug() {
        return getMode() == PackageMode.DEBUG;
    }
    
    /**
     * True for DEBUG and TEST, and also when mode is null, because null differs from ONLINE.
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

    public int getProjectId() {
        return projectId;
    }

    public int getProductId() {
        return productId;
    }

    /**
     * The name of the host set the network layer uses.
     */
    public String getEnvName() {
        return envName;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public String getWeiboAppKey() {
        return weiboAppKey;
    }

    public String getChannel() {
        return channel;
    }
}
