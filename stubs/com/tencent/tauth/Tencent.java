package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Stand-in for the QQ SDK: shares to QQ and Qzone, which here never reach a QQ app or service. */
public class Tencent {

    /** errorCode of a call that could not reach QQ. */
    private static final int ERROR_UNREACHABLE = -1;

    private final QQToken qqToken;

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public String getAppId() {
        return qqToken.getAppId();
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    /**
     * QQ can't be reached, so the listener is told the share failed.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        reportUnreachable(listener);
    }

    /**
     * Qzone can't be reached, so the listener is told the share failed.
     */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        reportUnreachable(listener);
    }

    /**
     * Takes a screen result meant for a QQ call; none opened a QQ screen, so none is handled.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        return false;
    }

    private static void reportUnreachable(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_UNREACHABLE, "QQ is not reachable"));
        }
    }
}
