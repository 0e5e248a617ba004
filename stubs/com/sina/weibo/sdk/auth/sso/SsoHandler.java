package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/** Stand-in for the Weibo SDK: the sign-in through the Weibo app, which here is never there. */
public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /**
     * No Weibo app can be opened for the sign-in, so it ends at once as cancelled.
     */
    public void authorize(WeiboAuthListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Takes a screen result meant for the sign-in; none was started, so there is nothing to finish.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
