package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

/** Stand-in for the Weibo SDK: a request to share a single-object message. */
public class SendMessageToWeiboRequest extends BaseRequest {

    public WeiboMessage message;
}
