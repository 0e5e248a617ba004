package com.sina.weibo.sdk.auth;

import android.content.Context;

/** Stand-in for the Weibo SDK: the app key, redirect address and scope a Weibo sign-in asks for. */
public class AuthInfo {

    /**
     * The sign-in these name never starts here (see SsoHandler), so nothing of them is kept.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
