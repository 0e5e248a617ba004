package com.tencent.tauth;

/** Stand-in for the QQ SDK: why a QQ call failed. */
public class UiError {

    public final int errorCode;
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
