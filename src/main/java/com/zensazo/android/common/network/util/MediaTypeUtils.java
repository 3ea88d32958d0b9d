/*
 * Holds one shared okhttp MediaType, parsed once when the class loads.
 */
package com.zensazo.android.common.network.util;

import okhttp3.MediaType;

public class MediaTypeUtils {

    /**
     * 上传文件（图片、资源）的类型
     */
    public static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
}
