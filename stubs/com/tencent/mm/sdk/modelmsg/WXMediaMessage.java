package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK: a message shared to WeChat, with title, text, thumbnail and link. */
public class WXMediaMessage {

    public String title;
    public String description;
    public byte[] thumbData;
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
