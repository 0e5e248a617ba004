package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK: the result of a WeChat request, by errCode. */
public class BaseResp {

    public int errCode;

    /**
     * The values of errCode.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
    }
}
