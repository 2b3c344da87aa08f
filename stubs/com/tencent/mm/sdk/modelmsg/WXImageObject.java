package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for WeChat's image message object.
 */
public class WXImageObject {

    public String imagePath;

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
