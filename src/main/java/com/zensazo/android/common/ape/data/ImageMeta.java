/*
 * Holds one field, imageId, which no code here assigns; getImageId only reads it.
 */
package com.zensazo.android.common.ape.data;

import com.zensazo.android.common.data.BaseData;

/**
 * 上传图片后服务器返回的图片信息
 */
public class ImageMeta extends BaseData {
    private String imageId;

    public String getImageId() {
        return imageId;
    }
}
