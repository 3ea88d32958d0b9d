/*
 * Public user summary: id, display name, avatar id and province id.
 */
package com.vallenix.ape.zebritz.data;

import com.zensazo.android.common.data.BaseData;

public class User extends BaseData {
    public int userId;
    public String name;
    public String avatarId;
    public int provinceId;
}
