package com.tencent.open.wpa;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.QQToken;

/** Stand-in for the QQ SDK: opens a QQ chat with a given number, which here never reaches a QQ app. */
public class WPA {

    public WPA(Context context, QQToken token) {
    }

    /**
     * No QQ app is there to open the chat in, so none opens.
     */
    public void startWPAConversation(Activity activity, String qq, String message) {
    }
}
