package com.vallenix.ape.zebritz.data;

import com.zensazo.android.common.data.BaseData;

/**
 * 推送设备：上传推送注册 id（token），服务器返回带 id 的设备
 */
public class PushDevice extends BaseData {
    private long id;
    private String token;

    public static PushDevice newInstance(String token) {
        PushDevice device = new PushDevice();
        device.token = token;
        return device;
    }

    public long getId() {
        return id;
    }
}
