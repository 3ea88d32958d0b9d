package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for WeChat's old open SDK (com.tencent.mm.sdk), which no registry serves: the "send a
 * message to WeChat" request. Only the fields the app sets.
 */
public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req {
        /** 聊天界面 */
        public static final int WXSceneSession = 0;
        /** 朋友圈 */
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        /** WXSceneSession unless set. */
        public int scene;
    }
}
