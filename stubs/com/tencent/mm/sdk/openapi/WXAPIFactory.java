package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for WeChat's old open SDK (com.tencent.mm.sdk), which no registry serves. No WeChat
 * app exists here, so by default it is "not installed": isWXAppInstalled() is false,
 * getWXAppSupportAPI() is 0 and nothing is sent. A test installs one with
 * {@link #setWXAppInstalled(boolean)} and {@link #setWXAppSupportAPI(int)}; every request that
 * WeChat accepts is kept, the last one is {@link #getLastReq()}.
 */
public class WXAPIFactory {

    private static boolean wxAppInstalled;
    private static int wxAppSupportAPI;
    private static SendMessageToWX.Req lastReq;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi();
    }

    /**
     * Stand-in only: installs (true) or removes (false) the WeChat app.
     */
    public static void setWXAppInstalled(boolean installed) {
        wxAppInstalled = installed;
    }

    /**
     * Stand-in only: the API level the installed WeChat reports.
     */
    public static void setWXAppSupportAPI(int supportAPI) {
        wxAppSupportAPI = supportAPI;
    }

    /**
     * Stand-in only: the last request WeChat accepted, or null.
     */
    public static SendMessageToWX.Req getLastReq() {
        return lastReq;
    }

    /**
     * Stand-in only: forgets the last request.
     */
    public static void clearLastReq() {
        lastReq = null;
    }

    private static class WXApi implements IWXAPI {
        private boolean registered;

        @Override
        public boolean registerApp(String appId) {
            registered = wxAppInstalled && appId != null;
            return registered;
        }

        @Override
        public boolean isWXAppInstalled() {
            return wxAppInstalled;
        }

        @Override
        public int getWXAppSupportAPI() {
            return wxAppInstalled ? wxAppSupportAPI : 0;
        }

        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            if (!wxAppInstalled || !registered) {
                return false;
            }
            if (req == null || req.message == null || req.message.mediaObject == null) {
                return false;
            }
            lastReq = req;
            return true;
        }
    }
}
