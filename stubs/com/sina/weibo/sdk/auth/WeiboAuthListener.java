package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/** Stand-in for the Weibo SDK: told how a Weibo sign-in ended. */
public interface WeiboAuthListener {

    /** Signed in; values hold the token (see {@link Oauth2AccessToken#parseAccessToken}). */
    void onComplete(Bundle values);

    void onCancel();

    void onWeiboException(WeiboException e);
}
