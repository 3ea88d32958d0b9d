/*
 * Stores a user's best score on one keypoint, keyed by ids.
 */
package com.vallenix.ape.zebritz.data;

import com.zensazo.android.common.data.BaseData;

public class UserKeypointStat extends BaseData {
    public int userId;
    public int keypointId;
    public int maxScore;
}
