package com.sina.weibo.sdk.api.share;

/** Stand-in for the Weibo SDK: the result of a share; errCode is 0 when sent, 1 when cancelled, 2 when it failed. */
public class BaseResponse {

    public int errCode;
}
