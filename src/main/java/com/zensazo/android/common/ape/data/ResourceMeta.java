package com.zensazo.android.common.ape.data;

import com.zensazo.android.common.data.BaseData;

/**
 * 上传资源后服务器返回的资源信息
 */
public class ResourceMeta extends BaseData {
}
