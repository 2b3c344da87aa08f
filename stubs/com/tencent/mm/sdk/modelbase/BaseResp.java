package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for WeChat's response base.
 */
public class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String transaction;
}
