package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for WeChat's media message.
 */
public class WXMediaMessage {
    /**
     * Typed to images only in this stub; WeChat's field takes any media object.
     */
    public WXImageObject mediaObject;
    public byte[] thumbData;
}
