package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

/** Stand-in for the Weibo SDK: the share connection to the Weibo app. */
public interface IWeiboShareAPI {

    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();

    /** The share level of the Weibo app; below 0 when there is none. */
    int getWeiboAppSupportAPI();

    boolean registerApp();

    /** Hands a share request to the Weibo app; false when it could not be handed over. */
    boolean sendRequest(Activity activity, BaseRequest request);

    /** Turns an intent that came back into a response for the handler; false when none was handed on. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
