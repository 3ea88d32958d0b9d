/*
 * Builds the lop service URL from HTTPS, the current "lop" host rule value, port 8443 and path
 * /v1. The app version name and the given product id are added as query parameters, so productId 7
 * ends in ?version=<name>&productId=7.
 */
package com.zensazo.android.common.ape.api;

import com.zensazo.android.common.network.api.BaseApi;
import com.zensazo.android.common.network.host.HostSets;

import unnamed.AppVersionInfo;
import unnamed.HostSetsConfig;
import unnamed.NetworkConfigs;
import unnamed.Schemes;

public class ApeLopApi implements BaseApi {

    //网络api
    private static HostSets hostSets = new HostSetsConfig.Builder().withLopHosts().build();
    static {
        NetworkConfigs.getInstance().getHostManager().addHostSets(hostSets);
    }

    private static String getRootUrl() {
        return Schemes.HTTPS + hostSets.getCurrentHosts().getRuleValue("lop");
    }

    private static String getPrefix() {
        return getRootUrl() + ":8443/v1";
    }

    public static String getYtkLopUrl(int productId) {
        return getPrefix() + "?version=" + AppVersionInfo.getVersionName() + "&productId=" + productId;
    }
}
