package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Stand-in for the Weibo SDK: makes the share connection, which here never reaches a Weibo app. */
public class WeiboShareSDK {

    /** errCode of a share that failed. */
    private static final int ERR_FAIL = 2;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new UnreachableShareApi();
    }

    /**
     * No Weibo app is there: it reads as not installed, takes no request, and any intent that
     * comes back is answered as a failed share.
     */
    private static class UnreachableShareApi implements IWeiboShareAPI {

        @Override
        public boolean isWeiboAppInstalled() {
            return false;
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return false;
        }

        @Override
        public int getWeiboAppSupportAPI() {
            return -1;
        }

        @Override
        public boolean registerApp() {
            return false;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request) {
            return false;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = ERR_FAIL;
            handler.onResponse(response);
            return true;
        }
    }
}
