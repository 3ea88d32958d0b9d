package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for WeChat's old open SDK (com.tencent.mm.sdk), which no registry serves: the API
 * object that {@link WXAPIFactory#createWXAPI} returns. Only the calls the app makes.
 */
public interface IWXAPI {

    /**
     * Registers the app id with WeChat. False when WeChat is not installed.
     */
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /**
     * The API level of the installed WeChat, 0 when none is installed.
     */
    int getWXAppSupportAPI();

    /**
     * Hands the request to WeChat. False when WeChat is not installed, the app id was not
     * registered, or the request is incomplete.
     */
    boolean sendReq(SendMessageToWX.Req req);
}
