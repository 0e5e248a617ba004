package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/** Stand-in for the WeChat SDK: the connection to the WeChat app. */
public interface IWXAPI {

    boolean registerApp(String appId);

    /** Hands a share request to WeChat; false when it could not be handed over. */
    boolean sendReq(SendMessageToWX.Req req);
}
