package com.sina.weibo.sdk.api.share;

/** Stand-in for the Weibo SDK: the handlers a screen implements to take what the Weibo app returns. */
public interface IWeiboHandler {

    /**
     * Takes the result of a share.
     */
    public interface Response {
        void onResponse(BaseResponse response);
    }
}
