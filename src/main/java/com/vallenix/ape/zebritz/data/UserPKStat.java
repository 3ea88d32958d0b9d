/*
 * User match stats: win rate, total count, today's own rank and the daily ranking list.
 */
package com.vallenix.ape.zebritz.data;

import com.zensazo.android.common.data.BaseData;

import java.util.List;

public class UserPKStat extends BaseData {
    public double victoryRate;
    public int totalCount;
    public UserRank dailyUserRank;
    public List<UserRank> dailyRanklist;
}
