package com.tencent.tauth;

/** Stand-in for the QQ SDK: told how a QQ or Qzone share ended. */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
