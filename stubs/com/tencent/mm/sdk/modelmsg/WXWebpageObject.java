package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for WeChat's old open SDK (com.tencent.mm.sdk), which no registry serves: a web page
 * given by its URL.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
