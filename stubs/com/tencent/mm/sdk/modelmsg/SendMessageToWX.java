package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK: the request that shares a message to WeChat. */
public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    /**
     * Shares message to a chat (WXSceneSession) or to the moments feed (WXSceneTimeline).
     */
    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene = WXSceneSession;
    }
}
