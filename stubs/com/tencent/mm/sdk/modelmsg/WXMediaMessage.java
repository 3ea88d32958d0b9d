package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for WeChat's old open SDK (com.tencent.mm.sdk), which no registry serves: the message
 * carried by a {@link SendMessageToWX.Req}. Only the members the app uses.
 */
public class WXMediaMessage {

    /** The content of a message: an image or a web page. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    /** The thumbnail as JPEG bytes. */
    public byte[] thumbData;
    public IMediaObject mediaObject;

    /**
     * Keeps the thumbnail as JPEG (quality 85) in {@link #thumbData}.
     */
    public final void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
