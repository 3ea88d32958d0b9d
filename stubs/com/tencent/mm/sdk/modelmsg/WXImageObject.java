package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for WeChat's old open SDK (com.tencent.mm.sdk), which no registry serves: an image
 * given by a local file path.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {

    public String imagePath;

    public void setImagePath(String path) {
        this.imagePath = path;
    }
}
