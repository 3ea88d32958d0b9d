/*
 * Request and response body for a push device: newInstance fills only token, leaving id null, and
 * getId reads back whatever id the instance holds.
 */
package com.vallenix.ape.zebritz.data;

import com.zensazo.android.common.data.BaseData;

/**
 * 推送设备：上传推送注册 id（token），服务器返回带 id 的设备（上传时还没有 id）
 */
public class PushDevice extends BaseData {
    private Long id;
    private String token;

    public static PushDevice newInstance(String token) {
        PushDevice device = new PushDevice();
        device.token = token;
        return device;
    }

    public Long getId() {
        return id;
    }
}
