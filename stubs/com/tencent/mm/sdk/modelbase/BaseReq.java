package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for WeChat's request base (WeChat's SDK is not served here).
 */
public abstract class BaseReq {
    public String transaction;
}
