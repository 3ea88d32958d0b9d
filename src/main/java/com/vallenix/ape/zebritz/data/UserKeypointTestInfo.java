/*
 * Links a user to a keypoint together with the score they got.
 */
package com.vallenix.ape.zebritz.data;

import com.zensazo.android.common.data.BaseData;

public class UserKeypointTestInfo extends BaseData {
    public int userId;
    public Keypoint keypoint;
    public int score;
}
