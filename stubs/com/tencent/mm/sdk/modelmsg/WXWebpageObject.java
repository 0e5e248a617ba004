package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK: a web page link shared to WeChat. */
public class WXWebpageObject {

    public String webpageUrl;
}
