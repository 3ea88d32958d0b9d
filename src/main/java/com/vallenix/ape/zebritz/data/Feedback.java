/*
 * Record of one user feedback entry: text, device details, attached image ids and creation time.
 */
package com.vallenix.ape.zebritz.data;

import com.zensazo.android.common.data.BaseData;

import java.util.List;

public class Feedback extends BaseData {
    public int id;
    public int userId;
    public String content;
    public String deviceInfo;
    public List<String> imageIds;
    public long createdTime;
}
